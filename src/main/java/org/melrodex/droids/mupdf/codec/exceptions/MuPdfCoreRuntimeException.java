/*
 * Unchecked exception whose message is shown to users; the second constructor also keeps the
 * underlying cause.
 */
package org.melrodex.droids.mupdf.codec.exceptions;

/**
 * 文档处理中出现的运行错误，message 为给用户看的说明
 */
public class MuPdfCoreRuntimeException extends RuntimeException {

	public MuPdfCoreRuntimeException(String message) {
		super(message);
	}

	public MuPdfCoreRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
