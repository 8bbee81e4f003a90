/*
 * Holds an x and y offset as package-visible integer fields.
 */
package com.velvivia.remi.id.game;

class Offset {
    int offsetX, offsetY;
}
