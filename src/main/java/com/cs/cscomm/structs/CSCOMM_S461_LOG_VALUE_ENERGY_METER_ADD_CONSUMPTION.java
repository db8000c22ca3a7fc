package com.cs.cscomm.structs;

/** One S461 energy meter log record with the added consumption. */
public class CSCOMM_S461_LOG_VALUE_ENERGY_METER_ADD_CONSUMPTION extends CSCOMM_S461_LOG_VALUE_ENERGY_METER {
	public double Consumption;
	public double ConsumptionVolume;

	public CSCOMM_S461_LOG_VALUE_ENERGY_METER_ADD_CONSUMPTION() {
		super(44);
	}

	@Override
	protected void fields() {
		super.fields();
		Consumption = d(Consumption);
		ConsumptionVolume = d(ConsumptionVolume);
	}
}
