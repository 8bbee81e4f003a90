/*
 * Moves a point around a closed loop of waypoints at a fixed speed per update. advanceWaypoint
 * picks the next target and computes a per-frame step, and snapToTarget lands on the target once
 * it is within one step. restart needs at least one waypoint: it jumps to the last one so the loop
 * starts with the leg to the first, after delay frames.
 */
package com.velvivia.remi.id.game;

import java.util.ArrayList;
import java.util.List;

public class Mover {
	
	public float x;
	
	public float y;
	
	public int id;
	
	private int frameDelay;

	private final int delay;
	
	private final List<Offset> waypoints;
	
	private int waypointIndex;

	private float targetX;

	private float targetY;

	private float stepX;

	private float stepY;
	
	public Mover(int id, int delay) {
		this.id = id;
		this.delay = delay;
		this.waypoints = new ArrayList<Offset>();
	}
	
	private void advanceWaypoint() {
		waypointIndex++;
		if (waypointIndex >= waypoints.size()) {
			waypointIndex = 0;
		}
		Offset wp = waypoints.get(waypointIndex);
		targetX = wp.offsetX;
		targetY = wp.offsetY;
		stepX = targetX - x;
		stepY = targetY - y;
		// normalise the direction, then scale to the movement speed
		double n = Math.abs(stepX) + Math.abs(stepY);
		if (n != 0) {
			stepX /= n;
			stepY /= n;
		} else {
			stepX = 0;
			stepY = 0;
		}
		stepX *= 6.0f;
		stepY *= 6.0f;
	}
	
	private boolean snapToTarget() {
		boolean snap = false;
		if (Math.abs(x - targetX) <= 6.0f && Math.abs(y - targetY) <= 6.0f) {
			x = targetX;
			y = targetY;
			stepX = 0;
			stepY = 0;
			snap = true;
		}
		return snap;
	}
	
	public void restart() {
		waypointIndex = -1;
		Offset last = waypoints.get(waypoints.size() - 1);
		this.x = last.offsetX;
		this.y = last.offsetY;
		frameDelay = delay;
		advanceWaypoint();
	}
	
	public void addWaypoint(int x, int y) {
		Offset wp = new Offset();
		wp.offsetX = x;
		wp.offsetY = y;
		waypoints.add(wp);
		if (waypoints.size() == 1) {
			waypointIndex = -1;
			advanceWaypoint();
		}
	}

	public void update() {
		frameDelay--;
		if (frameDelay <= 0) {
			frameDelay = 0;
			x += stepX;
			y += stepY;
			if (snapToTarget()) {
				advanceWaypoint();
			}
		}
	}

}
