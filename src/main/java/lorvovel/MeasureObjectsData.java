/*
 * Holds one temperature reading for a channel, with its time kept both as total seconds and as
 * hours, minutes and seconds.
 */
package lorvovel;

public class MeasureObjectsData {
	
	protected byte canal;
	protected int temp;
	protected int hours;
	protected byte minutes;
	protected byte seconds;
	protected long sec;

	
	
	
	
	
	MeasureObjectsData(byte canal){
		this.canal = canal;
		this.temp = 0;
		this.hours = 0;
		this.minutes = 0;
		this.seconds = 0;
		this.sec = 0;
	}
	MeasureObjectsData(byte canal,int temp,long sec){
		this.canal = canal;
		this.temp = temp;
		// For sec 3725, hours is 1, minutes is 125/60 = 2, and seconds is 3725 - 3600 - 120 = 5.
		hours = (int) (sec/3600);
		this.minutes = (byte) ((sec - hours*3600)/60);
		this.seconds = (byte) (sec - hours*3600 - minutes*60);
		this.sec = sec;
		
	}
	MeasureObjectsData(byte canal,int temp,int h,byte m,byte s){
		this.canal = canal;
		this.temp = temp;
		this.hours = h;
		this.minutes = m;
		this.seconds = s;
		this.sec = s + m*60 + h*60*60;
		
	}
	
	@Override
	public boolean equals(Object o) {
		MeasureObjectsData other = (MeasureObjectsData) o;
		if (this.canal == other.canal) 
			return true;
		else
			return false;
	}
}
