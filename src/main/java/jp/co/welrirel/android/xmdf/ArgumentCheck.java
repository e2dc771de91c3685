/*
 * Range and flag validation used by BookMark's constructor and setters. Each check either returns
 * normally or throws IllegalArgumentException with the same fixed message, so the message does not
 * say which rule failed. getInstance creates one instance lazily and reuses it; that instance
 * holds no state.
 */
package jp.co.welrirel.android.xmdf;

public class ArgumentCheck {
	/**
	 * Bounds for values held as unsigned 32-bit and 16-bit quantities; the 32-bit maximum is a
	 * long so that it stays positive.
	 */
	public static final long			UNSIGNED_LONG_MAX = 0xFFFFFFFFL;
	public static final long			UNSIGNED_LONG_MIN = 0;
	public static final int				UNSIGNED_SHORT_MAX = 0xFFFF;
	public static final int				UNSIGNED_SHORT_MIN = 0;
	
	private static final String			ERR_MESSAGE = "Out of Bound !";

	private static ArgumentCheck		mInstance = null;
	
	public static ArgumentCheck getInstance() {
		if (mInstance == null) {
			mInstance = new ArgumentCheck();
		}

		return mInstance;
	}
	
	/**
	 * Passes if at least one entry has all its bits set in flag: flag 0x30 with {0x10, 0x40}
	 * passes on 0x10. An entry of 0 always matches, and an empty array always throws.
	 */
	public void checkflag(int flag, int []check_flags) {
		int	isInvalid= 1;
		int	cnt = 0;
		int	n = check_flags.length;
		
		while (cnt != n) {
			if ((check_flags[cnt] & flag) == check_flags[cnt]){
				isInvalid = 0;
			}
			cnt++;
		}
		if (isInvalid == 1) {
			throw (new IllegalArgumentException(ERR_MESSAGE));
		}
	}
	
	/**
	 * Exact-match variant: flag must equal one of the entries, and an empty array throws.
	 */
	public void checkdefineFlag(int flag, int []check_flags) {
		int	isInvalid= 1;
		int	cnt = 0;
		int	n = check_flags.length;
		
		while (cnt != n) {
			if (check_flags[cnt] == flag){
				isInvalid = 0;
			}
			cnt++;
		}
		if (isInvalid == 1) {
			throw (new IllegalArgumentException(ERR_MESSAGE));
		}
	}

	/**
	 * Each element of flags must contain all the bits of at least one check_flags entry, or the
	 * method throws on the first element that does not. An empty flags array passes; an empty
	 * check_flags array throws for any element. Each short is sign-extended before the AND.
	 */
	public void checkflag(short []flags, int []check_flags) {
		int	isInvalid = 0;
		int i = 0;
		int	j;

		int	n = flags.length;
		int	m = check_flags.length;
		
		while(i != n) {
			j = isInvalid;
			isInvalid = 0;
			for(int k = 0; k != m; k++) {
				if((flags[i] & check_flags[k]) == check_flags[k]) {
					isInvalid++;
				}
			}
			if(isInvalid == 0) {
				throw (new IllegalArgumentException(ERR_MESSAGE));
			}
			i++;
			isInvalid = j;
		}
	}
	
	public boolean checkCount(int count, int countFn) {
		if (count != countFn) {
			throw (new IllegalArgumentException(ERR_MESSAGE));
		}
		return true;
	}
	
	/**
	 * Requires 0 <= countFn <= count - 1, a valid index into count items: with count 3, values 0
	 * to 2 pass and 3 throws; with count 0 every value throws.
	 */
	public boolean checkCountFn(int count, int countFn) {
		if (countFn < 0) {
			throw (new IllegalArgumentException(ERR_MESSAGE));
		}
		
		if ((count - 1) < countFn) {
			throw (new IllegalArgumentException(ERR_MESSAGE));
		}
		return true;
	}
	
	public void check(int min, int max, int value) {
		if ((value < min) || (value > max)) {
			throw (new IllegalArgumentException(ERR_MESSAGE));
		}
	}
	
	public void check(int min, int max, int []element) {
		int	i = 0;
		int	n = element.length;
		
		while (i != n) {
			if ((element[i] < min) || (element[i] > max)) {
				throw (new IllegalArgumentException(ERR_MESSAGE));
			}
			i ++;
		}
	}
	
	public void check(long min, long max, long value) {
		if ((value < min) || (value > max)) {
			throw (new IllegalArgumentException(ERR_MESSAGE));
		}
	}
	
	public void check(long min, long max, long []element) {
		int i = 0;
		int n = element.length;
		
		while (i != n) {
			if ((element[i] < min) || (element[i] > max)) {
				throw (new IllegalArgumentException(ERR_MESSAGE));
			}
			i ++;
		}
	}
	
	/**
	 * Checks the length, not the content: null throws, and value.length() must lie between min and
	 * max inclusive.
	 */
	public void check(int min, int max, String value) {
		if (value == null) {
			throw (new IllegalArgumentException(ERR_MESSAGE));
		}
		int l = value.length();
		
		if ((l < min) || (l > max)) {
			throw (new IllegalArgumentException(ERR_MESSAGE));
		}
	}
}
