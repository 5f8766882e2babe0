/*
 * Plain mutable holder for an operation's outcome: a result byte array, a CodeException and two
 * int codes. By their names, the resulteType_ values 0 and 1 go with flag, and the scapType_
 * values 2 and 3 with scapType. None of these statics is final. The setters store the array and
 * the exception references as given.
 */
package cfca.mobile.scap;

import cfca.mobile.exception.CodeException;

public class ScapResult {
    public static int resulteType_cancel = 1;
    public static int resulteType_sucesse = 0;
    public static int scapType_changePWD = 3;
    public static int scapType_sign = 2;
    private CodeException exception;
    private int flag;
    private byte[] resultValue;
    private int scapType;

    public CodeException getException() {
        return this.exception;
    }

    public int getFlag() {
        return this.flag;
    }

    public byte[] getResultValue() {
        return this.resultValue;
    }

    public int getScapType() {
        return this.scapType;
    }

    public void setException(CodeException exception) {
        this.exception = exception;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setResultValue(byte[] resultValue) {
        this.resultValue = resultValue;
    }

    public void setScapType(int scapType) {
        this.scapType = scapType;
    }
}
