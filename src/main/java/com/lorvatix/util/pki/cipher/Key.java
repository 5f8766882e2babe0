package com.lorvatix.util.pki.cipher;

import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.ASN1OctetString;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.DEREncodable;
import com.lorvatix.util.pki.asn1.DEREncodableVector;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObject;
import com.lorvatix.util.pki.asn1.DERSequence;

public class Key implements DEREncodable {
  /**
   * <p>Key is an ASN1Sequence. The sequence is of type KeyContentInfo:</p>
   * <z:code class='mini'>
   * KeyContentInfo ::= SEQUENCE {<br>
   * &nbsp;&nbsp;&nbsp;&nbsp;keyType DERInteger,<br>
   * &nbsp;&nbsp;&nbsp;&nbsp;key ASN1OctetString<br>
   * }
   * </z:code>
   *
   *
   */

  private DERInteger keyType;
  private ASN1OctetString key;

  /**
   * Element 0 must be a DERInteger and element 1 an ASN1OctetString, or a ClassCastException
   * follows. Any further elements are ignored.
   */
  public Key(ASN1Sequence seq) {
    this.keyType = (DERInteger) seq.getObjectAt(0);
    this.key = (ASN1OctetString) seq.getObjectAt(1);
  }

  public Key(DERInteger keyType, ASN1OctetString key) {
    this.keyType = keyType;
    this.key = key;
  }

  /**
   * null is returned as null and a Key as itself. Any other non-sequence type throws
   * IllegalArgumentException.
   */
  public static Key getInstance(Object o) {
    if (o == null || o instanceof Key) {
      return (Key) o;
    } else if (o instanceof ASN1Sequence) {
      return new Key((ASN1Sequence) o);
    }

    throw new IllegalArgumentException("unknown object in factory "
        + o.getClass().getName());
  }

  /**
   * Produce an object suitable for an ASN1OutputStream. <br/>
   * <p/>
   * Return the following:
   * <p/>
   * <z:code class='mini'>
   * <p/>
   * KeyContentInfo ::= SEQUENCE {<br>
   * &nbsp;&nbsp;&nbsp;&nbsp;keyType DERInteger,<br>
   * &nbsp;&nbsp;&nbsp;&nbsp;key ASN1OctetString<br>
   * }
   * </z:code>
   */
  public DERObject getDERObject() {
    DEREncodableVector v = new ASN1EncodableVector();

    // Written in the same order the sequence constructor reads them, so the output can be read
    // back through Key(ASN1Sequence).
    v.add(keyType);
    v.add(key);

    return new DERSequence(v);
  }

  public ASN1OctetString getKey() {
    return key;
  }

  public DERInteger getKeyType() {
    return keyType;
  }
}
