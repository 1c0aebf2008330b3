/**
 * Measures running milliseconds. timeStart resets the count, timePause adds the time since the
 * last stamp and stops, timeResume restamps, and Tick(ts) adds ts minus the stamp while running,
 * so paused spans are never counted.
 */
public class MyTimer {
	protected boolean time_active=false;
	protected long time_stamp=0, time_counter=0;
	
	MyTimer(){}
	
	public void timeStart(){
		time_active=true;
		time_stamp=System.currentTimeMillis();
		time_counter=0;
	}
	
	public void timePause(){
		if(time_active){
			time_active=false;
			time_counter+=System.currentTimeMillis()-time_stamp;
		}
	}
	
	public void timeResume(){
		if(!time_active){
			time_active=true;
			time_stamp=System.currentTimeMillis();
		}
	}
	
	public long getTimeCounter(){
		return time_counter;
	}
	
	public void Tick(long ts){
		if(time_active){
			time_counter+=ts-time_stamp;
			time_stamp=ts;
		}
	}
}
