package com.tallefen.car.activity;

/**
 * START_RUN on start, RUNNING on each step, STOP_RUN on pause, END_RUN after the last point or
 * endMove, and RESET after a rewind.
 */
public enum MovingOverLay$MoveStatus
{
	START_RUN, RUNNING, STOP_RUN, END_RUN, RESET
}
