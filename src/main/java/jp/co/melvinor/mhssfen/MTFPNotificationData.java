/*
 * Holds the settings for one local notification: its delay, whether it shows in the foreground,
 * its icon, texts and sound choices. MTFPPushService.scheduleNotification reads these through the
 * getters into alarm extras.
 */
package jp.co.melvinor.mhssfen;

public class MTFPNotificationData {
	private long delay;
	private boolean foregroundEnable;
	private int icon;
	/**
	 * Starts empty, so the receiver's isEmpty check adds no custom sound unless a file is set.
	 */
	private String soundFile = "";
	private boolean soundDefault = false;
	private String text;
	private String ticker;
	private String title;
	
	public long getDelay() {
		return delay;
	}
	
	public boolean getForegroundEnable() {
		return foregroundEnable;
	}
	
	public int getIcon() {
		return icon;
	}
	
	/**
	 * Computed on each call and not stored. It is the low 32 bits of the current time in
	 * milliseconds, so it may be negative.
	 */
	public int getNotificationId() {
		return (int)System.currentTimeMillis();
	}
	
	public boolean getSoundDefault() {
		return soundDefault;
	}
	
	public String getSoundFile() {
		return soundFile;
	}
	
	public String getText() {
		return text;
	}
	
	public String getTicker() {
		return ticker;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setDelay(long d) {
		delay = d;
	}
	
	public void setForegroundEnable(boolean b) {
		foregroundEnable = b;
	}
	
	public void setIcon(int icon) {
		this.icon = icon;
	}
	
	/**
	 * Only ever turns the flag on; nothing here turns it off again.
	 */
	public void setSoundDefault() {
		soundDefault = true;
	}
	
	public void setSoundFile(String soundFile) {
		this.soundFile = soundFile;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setTicker(String ticker) {
		this.ticker = ticker;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
