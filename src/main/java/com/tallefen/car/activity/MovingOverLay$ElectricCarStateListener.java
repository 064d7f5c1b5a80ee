package com.tallefen.car.activity;

/**
 * Receives each MoveStatus change, on the handler's thread.
 */
interface MovingOverLay$ElectricCarStateListener
{
	public void onStateChange(MovingOverLay$MoveStatus status);
}
