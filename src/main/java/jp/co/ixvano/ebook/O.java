/*
 * Loads the native library O when the class is initialised and exposes its seven native methods
 * through public getters, two returning byte arrays and five returning strings, each forwarding
 * the result unchanged.
 */
package jp.co.ixvano.ebook;

public class O {

	static {
		
		System.loadLibrary("O");
	}
	
	public O() {
	}
	
	public byte[] getFirstBytes() {
		
		return a();
	}
	
	public byte[] getSecondBytes() {
		
		return b();
	}
	
	public String getFirstString() {
		
		return c();
	}
	
	public String getSecondString() {
		
		return d();
	}
	
	public String getThirdString() {
		
		return e();
	}
	
	public String getFourthString() {
		
		return f();
	}
	
	public String getFifthString() {
	    
	    return g();
	}
	
	private native byte[] a();
	
	private native byte[] b();
	
	private native String c();
	
	private native String d();
	
	private native String e();
	
	private native String f();
	
	private native String g();
}
