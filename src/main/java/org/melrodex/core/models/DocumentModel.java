/*
 * Holds the DecodeService that the viewer queries for pages and annotations.
 */
package org.melrodex.core.models;

import org.melrodex.core.DecodeService;

/**
 * 打开的文档：签章、验证和保存都经由 decodeService
 */
public class DocumentModel {
	public DecodeService decodeService;

	public DocumentModel(DecodeService decodeService) {
		this.decodeService = decodeService;
	}
}
