package com.velvivia.remi.id.render;

public class FrameInfo
{
        public int sourceX;
        public int sourceY;
        public String name;
        public int width;
        public Rect bounds;
        public int height;
        public int duration;
        public float speed;
        public Rect padding;
        public FrameInfo(int sourceX, int sourceY, String name, int width, Rect bounds,
                int height, int duration, float speed, Rect padding){
                this.sourceX = sourceX;
                this.sourceY = sourceY;
                this.name = name;
                this.width = width;
                this.height = height;
                this.duration = duration;
                this.speed = speed;
                // bounds must not be null; padding stays null when none is given.
                this.bounds = new Rect(bounds);
                if (padding != null)
                        this.padding = new Rect(padding);
        }
}
