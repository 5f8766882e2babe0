/*
 * Serializable carrier for a signature's modification date, verification-result text and
 * certificate details, passed whole through an Intent extra. SignInfoActivity reads the date and
 * result from the outer object, and the subject and issuer common names from the nested
 * certificate object.
 */
package org.melrodex.ui.viewer;

import java.io.Serializable;

public class SignInfoNew implements Serializable {
	private String ModifiedDate;
	private String VerifyRESULT;
	/**
	 * May be null, and then the activity shows no signer, issuer or date.
	 */
	private CertInfo CertInfo;

	public CertInfo getCertInfo() {
		return CertInfo;
	}

	public String getModifiedDate() {
		return ModifiedDate;
	}

	public String getVerifyRESULT() {
		return VerifyRESULT;
	}

	public void setCertInfo(CertInfo certInfo) {
		CertInfo = certInfo;
	}

	public void setModifiedDate(String modifiedDate) {
		ModifiedDate = modifiedDate;
	}

	public void setVerifyRESULT(String verifyRESULT) {
		VerifyRESULT = verifyRESULT;
	}

	/**
	 * As a non-static inner class, each instance keeps a reference to its enclosing SignInfoNew,
	 * so both classes must stay Serializable for an instance to be written into an Intent.
	 */
	public class CertInfo implements Serializable {
		/**
		 * Separate from the outer VerifyRESULT, and the activity displays only the outer one.
		 */
		private String VerifyRESULT;
		private String ISSUER_CN;
		private String SUBJECT_O;
		private String SUBJECT_SN;
		private String SUBJECT_CN;

		public String getISSUER_CN() {
			return ISSUER_CN;
		}

		public String getSUBJECT_CN() {
			return SUBJECT_CN;
		}

		public String getSUBJECT_O() {
			return SUBJECT_O;
		}

		public String getSUBJECT_SN() {
			return SUBJECT_SN;
		}

		public String getVerifyRESULT() {
			return VerifyRESULT;
		}

		public void setISSUER_CN(String iSSUER_CN) {
			ISSUER_CN = iSSUER_CN;
		}

		public void setSUBJECT_CN(String sUBJECT_CN) {
			SUBJECT_CN = sUBJECT_CN;
		}

		public void setSUBJECT_O(String sUBJECT_O) {
			SUBJECT_O = sUBJECT_O;
		}

		public void setSUBJECT_SN(String sUBJECT_SN) {
			SUBJECT_SN = sUBJECT_SN;
		}

		public void setVerifyRESULT(String verifyRESULT) {
			VerifyRESULT = verifyRESULT;
		}

	}
}
