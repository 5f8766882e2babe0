package org.melrodex.pdfdroid.analysis;

public class RepeatClick {

	public static  boolean fal=false;
	
	/**
	 * 防重复点击
	 * @param i
	 * @return true 重复点击
	 */
	public  static boolean isRepeatClick(int i){
		// Only 1 counts as a repeat, and the result is also kept in fal.
		boolean isrepeat = false;
		if(i==1){
			isrepeat=true;
		}
		fal=isrepeat;
		return isrepeat;
	}
	
	
}
