/*
 * Stand-in for the device's OpenGL ES 1 (not the real driver): a GL11 proxy that draws nothing.
 * glGenTextures hands out fresh non-zero texture ids; every other call does nothing and returns
 * zero, false or null.
 */
package com.velvivia.remi.id;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL11;

public final class GlStandIn {
    private static final AtomicInteger nextTexture = new AtomicInteger(1);

    public static final GL11 GL = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
            new Class<?>[] { GL11.class }, (proxy, method, args) -> {
                if (method.getName().equals("glGenTextures")) {
                    int[] textures = (int[]) args[1];
                    for (int i = 0; i < (Integer) args[0]; i++) {
                        textures[(Integer) args[2] + i] = nextTexture.getAndIncrement();
                    }
                    return null;
                }
                // Unlike a real driver, queries such as glGetIntegerv leave their output arrays
                // untouched.
                Class<?> type = method.getReturnType();
                if (type == boolean.class) {
                    return false;
                }
                if (type == int.class) {
                    return 0;
                }
                return null;
            });

    private GlStandIn() {
    }
}
