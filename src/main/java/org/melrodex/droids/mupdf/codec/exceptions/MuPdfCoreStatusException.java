/*
 * Unchecked exception carrying only a user-facing message, with no cause.
 */
package org.melrodex.droids.mupdf.codec.exceptions;

/**
 * 文档状态不允许所要求的操作（如找不到批注、证书无法打开），message 为给用户看的说明
 */
public class MuPdfCoreStatusException extends RuntimeException {

	public MuPdfCoreStatusException(String message) {
		super(message);
	}
}
