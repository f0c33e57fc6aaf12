/*
 * Carries an upload status code, STATUS_FAIL by default, and an optional duration, and prefixes
 * its message with a marker for that code.
 */
package com.meldavel.drarero.live.toolkit.upload;

public class UploaderException extends Exception {

	private static final long serialVersionUID = -4497355410518213452L;
	
	public int code = AbstractUploader.STATUS_FAIL;
	public long duration = 0;
	
	public UploaderException() {
	}

	public UploaderException(int code, String message) {
		super(message);
		this.code = code;
	}

	public UploaderException(int code, String message, long duration) {
		super(message);
		this.code = code;
		this.duration = duration;
	}

	public UploaderException(String message) {
		super(message);
	}

	public UploaderException(String message, Throwable cause) {
		super(message, cause);
	}

	public UploaderException(Throwable cause) {
		super(cause);
	}

	@Override
	public String getMessage() {
		String msg = "";
		// For example, code STATUS_RETRY with the message "timeout" gives "#Retry#,timeout". Any
		// code other than cancel, reset or retry, including the default, gets "#Fail#", and a null
		// message appears as "null".
		if (code == AbstractUploader.STATUS_CANCEL) {
			msg = AbstractUploader.MSG_CANCEL;
		} else if (code == AbstractUploader.STATUS_RESET) {
			msg = AbstractUploader.MSG_RESET;
		} else if (code == AbstractUploader.STATUS_RETRY) {
			msg = AbstractUploader.MSG_RETRY;
		} else {
			msg = AbstractUploader.MSG_FAIL;
		}
		return msg + "," + super.getMessage();
	}
}
