/*
 * Small top-level helpers that each run one fixed step on their arguments: appending parts to a
 * StringBuilder and returning its text, joining values into a String, registering class names on a
 * Bouncy Castle ConfigurableProvider, putting PDF values into iText dictionaries, or simple
 * arithmetic. They share no state, and no call depends on an earlier one. Builders passed in are
 * changed in place, so text appended earlier stays in front of what a helper adds. The register
 * helpers that return a new StringBuilder leave the passed builder holding the text they
 * registered. The JvmName annotation lets Java callers reach these functions as static methods of
 * a class named Helpers.
 */
@file:JvmName("Helpers")

package app.util2

import java.util.HashMap

/**
 * The result is the whole builder content, not just the new parts: a builder holding "a" with 5
 * and "b" yields "a5b".
 */
fun appendIntAndString(builder: StringBuilder, number: Int, text: String): String {
    builder.append(number)
    builder.append(text)
    return builder.toString()
}

fun appendTwoStrings(builder: StringBuilder, first: String, second: String): String {
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

fun appendThreeStrings(builder: StringBuilder, first: String, second: String, third: String): String {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    return builder.toString()
}

/**
 * A null message is appended as the text "null", not skipped.
 */
fun appendSecurityMessage(e: java.security.GeneralSecurityException, builder: StringBuilder): String {
    builder.append(e.message)
    return builder.toString()
}

fun appendProviderMessage(e: java.security.NoSuchProviderException, builder: StringBuilder): String {
    builder.append(e.message)
    return builder.toString()
}

/**
 * Appends the element count of the sequence in decimal, not its encoded contents.
 */
fun appendSequenceSize(sequence: org.bouncycastle.asn1.ASN1Sequence, builder: StringBuilder): String {
    builder.append(sequence.size())
    return builder.toString()
}

/**
 * Only the tag number is appended; the tagged object's contents are not read.
 */
fun appendTagNumber(taggedObject: org.bouncycastle.asn1.ASN1TaggedObject, builder: StringBuilder): String {
    builder.append(taggedObject.tagNo)
    return builder.toString()
}

/**
 * Uses the runtime class of the parameters, so a subclass shows its own name, with nested classes
 * written in the "Outer$Inner" form.
 */
fun appendParameterClassName(parameters: org.bouncycastle.crypto.CipherParameters, builder: StringBuilder): String {
    builder.append(parameters.javaClass.name)
    return builder.toString()
}

/**
 * Long arithmetic wraps silently on overflow. Example: value = 10, scale = 2, firstOffset = 3,
 * secondOffset = 4 gives 27.
 */
fun multiplyAddLongs(value: Long, scale: Long, firstOffset: Long, secondOffset: Long): Long {
    // Long addition wraps modulo 2^64, so adding the two offsets first gives the same result as
    // adding them one at a time.
    return scale * value + (firstOffset + secondOffset)
}

fun addAlgorithmAndConcat(provider: org.bouncycastle.jcajce.provider.config.ConfigurableProvider, algorithm: String, className: String, prefix: String, suffix: String): String {
    // The registration happens first and has no effect on the returned text, which is just prefix
    // followed by suffix.
    provider.addAlgorithm(algorithm, className)
    return prefix + suffix
}

fun appendParserPosition(parser: org.xmlpull.v1.XmlPullParser, builder: StringBuilder, text: String): String {
    // positionDescription is the parser's own text for its current position, placed before the
    // given text.
    builder.append(parser.positionDescription)
    builder.append(text)
    return builder.toString()
}

/**
 * StringBuffer synchronizes its methods, unlike the StringBuilder returned by the helpers below.
 */
fun newStringBuffer(text: String): StringBuffer {
    return StringBuffer().append(text)
}

fun newStringBuilder(text: String): StringBuilder {
    return StringBuilder().append(text)
}

fun newStringBuilderWithIntAndString(text: String, number: Int, suffix: String): StringBuilder {
    return StringBuilder().append(text).append(number).append(suffix)
}

/**
 * Both numbers are appended in decimal: "a", 1, "b", 2, "c" gives "a1b2c".
 */
fun newStringBuilderFromParts(first: String, number: Int, second: String, number2: Int, third: String): StringBuilder {
    return StringBuilder().append(first).append(number).append(second).append(number2).append(third)
}

fun newStringBuilderPair(first: String, second: String): StringBuilder {
    return StringBuilder().append(first).append(second)
}

fun newStringBuilderTriple(first: String, second: String, third: String): StringBuilder {
    return StringBuilder().append(first).append(second).append(third)
}

/**
 * The class name registered is all of the builder's text, including anything it held before: a
 * builder holding "x" with "a" and "b" registers "xab". The returned builder is new and empty.
 */
fun appendRegisterAndReset(builder: StringBuilder, first: String, second: String, provider: org.bouncycastle.jcajce.provider.config.ConfigurableProvider, algorithm: String): StringBuilder {
    builder.append(first)
    builder.append(second)
    provider.addAlgorithm(algorithm, builder.toString())
    return StringBuilder()
}

/**
 * The registered name is the builder's earlier text plus prefix, while the returned builder starts
 * with only suffix.
 */
fun registerAlgorithmWithSuffix(builder: StringBuilder, prefix: String, provider: org.bouncycastle.jcajce.provider.config.ConfigurableProvider, algorithm: String, suffix: String): StringBuilder {
    builder.append(prefix)
    provider.addAlgorithm(algorithm, builder.toString())
    return StringBuilder().append(suffix)
}

fun appendNameBytes(name: com.itextpdf.text.pdf.PdfName, buffer: com.itextpdf.text.pdf.ByteBuffer, suffix: String): com.itextpdf.text.pdf.ByteBuffer {
    // The name is written as its raw bytes, and the suffix is added to the same buffer after it.
    return buffer.append(name.bytes).append(suffix)
}

fun registerOidAlgorithm(builder: StringBuilder, prefix: String, provider: org.bouncycastle.jcajce.provider.config.ConfigurableProvider, algorithm: String, oid: org.bouncycastle.asn1.ASN1ObjectIdentifier): StringBuilder {
    builder.append(prefix)
    // This overload registers the class name under the algorithm together with the OID.
    provider.addAlgorithm(algorithm, oid, builder.toString())
    return StringBuilder()
}

fun registerOidFirst(builder: StringBuilder, oid: org.bouncycastle.asn1.ASN1ObjectIdentifier, provider: org.bouncycastle.jcajce.provider.config.ConfigurableProvider, algorithm: String, suffix: String): StringBuilder {
    // The OID text is appended to the builder and the result is used as the key, with algorithm as
    // the value: a builder holding "X." and OID 1.2.3 gives key "X.1.2.3".
    builder.append(oid)
    provider.addAlgorithm(builder.toString(), algorithm)
    return StringBuilder().append(suffix)
}

fun registerAlgorithmThenStart(provider: org.bouncycastle.jcajce.provider.config.ConfigurableProvider, algorithm: String, className: String, suffix: String): StringBuilder {
    provider.addAlgorithm(algorithm, className)
    return StringBuilder().append(suffix)
}

fun registerTwoAlgorithms(provider: org.bouncycastle.jcajce.provider.config.ConfigurableProvider, firstAlgorithm: String, firstClassName: String, secondAlgorithm: String, secondClassName: String): StringBuilder {
    // The two registrations run in argument order, first then second.
    provider.addAlgorithm(firstAlgorithm, firstClassName)
    provider.addAlgorithm(secondAlgorithm, secondClassName)
    return StringBuilder()
}

fun registerOidAlgorithmWithSuffix(provider: org.bouncycastle.jcajce.provider.config.ConfigurableProvider, algorithm: String, oid: org.bouncycastle.asn1.ASN1ObjectIdentifier, className: String, suffix: String): StringBuilder {
    provider.addAlgorithm(algorithm, oid, className)
    return StringBuilder().append(suffix)
}

/**
 * The result check runs before the ref is created, so if it throws, no ref is returned.
 */
fun newIntRef(o: Any): kotlin.jvm.internal.Ref.IntRef {
    // Throws the exception when o is the failure of a coroutine result.
    Result.success(o).getOrThrow()
    // The new ref holds 0 until the caller sets it.
    return kotlin.jvm.internal.Ref.IntRef()
}

fun sinScaleAdd(angle: Double, scale: Double, offset: Double): Double {
    // Math.sin takes radians, so an angle of 0 gives just the offset.
    return scale * Math.sin(angle) + offset
}

fun newObjectRef(o: Any): kotlin.jvm.internal.Ref.ObjectRef<Any?> {
    // Throws the exception when o is the failure of a coroutine result.
    Result.success(o).getOrThrow()
    // The new ref holds null until the caller sets it.
    return kotlin.jvm.internal.Ref.ObjectRef()
}

fun scaleDifferenceAdd(value: Float, subtract: Float, scale: Float, offset: Float): Float {
    // For value 5, subtract 2, scale 3 and offset 1 the result is 3 * 3 + 1 = 10.
    return scale * (value - subtract) + offset
}

fun appendSequenceToVector(vector: org.bouncycastle.asn1.ASN1EncodableVector, target: org.bouncycastle.asn1.ASN1EncodableVector): org.bouncycastle.asn1.ASN1EncodableVector {
    // All of the vector's elements become one DER sequence, added to target as a single element. A
    // new empty vector is returned for the caller's next sequence.
    target.add(org.bouncycastle.asn1.DERSequence(vector))
    return org.bouncycastle.asn1.ASN1EncodableVector()
}

fun appendClassName(clazz: Class<*>, builder: StringBuilder): String {
    // Appends the plain class name, such as java.lang.String, with no "class " prefix.
    builder.append(clazz.name)
    return builder.toString()
}

fun newObjectIdentifier(text: String): org.bouncycastle.asn1.ASN1ObjectIdentifier {
    // The constructor throws if the text is not a valid dotted OID. intern() returns a shared
    // instance for equal identifiers.
    return org.bouncycastle.asn1.ASN1ObjectIdentifier(text).intern()
}

fun appendExceptionMessage(e: Exception, builder: StringBuilder): String {
    builder.append(e.message)
    return builder.toString()
}

fun squareAddAdd(value: org.bouncycastle.math.ec.ECFieldElement, firstAddend: org.bouncycastle.math.ec.ECFieldElement, secondAddend: org.bouncycastle.math.ec.ECFieldElement): org.bouncycastle.math.ec.ECFieldElement {
    return value.square().add(firstAddend).add(secondAddend)
}

fun appendExceptionString(e: Exception, builder: StringBuilder): String {
    // toString() gives the exception's class name, and its message when it has one, unlike
    // appendExceptionMessage, which appends the message alone.
    builder.append(e.toString())
    return builder.toString()
}

fun newIntByReference(value: Int): com.sun.jna.ptr.IntByReference {
    val reference = com.sun.jna.ptr.IntByReference()
    // The value is stored in the native memory the reference owns, so native code that gets the
    // pointer reads it.
    reference.value = value
    return reference
}

fun appendObjectClassName(o: Any, builder: StringBuilder): String {
    builder.append(o.javaClass.name)
    return builder.toString()
}

fun putCharMappings(
    firstValue: Char,
    target: HashMap<String, Char>,
    firstKey: String,
    secondValue: Char,
    secondKey: String,
    thirdValue: Char,
    thirdKey: String,
    fourthValue: Char,
    fourthKey: String
) {
    // The puts run in order, so if two keys are equal the later value stays: with firstKey equal
    // to thirdKey, thirdValue is kept.
    target[firstKey] = firstValue
    target[secondKey] = secondValue
    target[thirdKey] = thirdValue
    target[fourthKey] = fourthValue
}

fun concatChar(text: String, ch: Char): String {
    // The Char is added as a character, not as its numeric code.
    return text + ch
}

fun putXmssParameters(height: Int, digestSize: Int, digest: org.bouncycastle.asn1.ASN1ObjectIdentifier, target: HashMap<Int, org.bouncycastle.pqc.crypto.xmss.XMSSMTParameters>, key: Int) {
    // Builds new parameters for each call and replaces any entry already stored under the key.
    target[key] = org.bouncycastle.pqc.crypto.xmss.XMSSMTParameters(height, digestSize, digest)
}

fun concatInt(text: String, number: Int): String {
    return text + number
}

fun putNumber(number: Int, dictionary: com.itextpdf.text.pdf.PdfDictionary, name: com.itextpdf.text.pdf.PdfName) {
    dictionary.put(name, com.itextpdf.text.pdf.PdfNumber(number))
}

fun concatIntString(text: String, number: Int, suffix: String): String {
    return text + number + suffix
}

fun logConcatenated(text: String, suffix: String) {
    app.util.AppUtils.logVerbose(text + suffix)
}

fun concatFour(text: String, left: Int, separator: String, right: Int): String {
    // "size " with 3, "x" and 4 gives "size 3x4".
    return text + left + separator + right
}

fun registerOidConcat(text: String, prefix: String, provider: org.bouncycastle.jcajce.provider.config.ConfigurableProvider, algorithm: String, oid: org.bouncycastle.asn1.ASN1ObjectIdentifier) {
    // The class name is text followed by prefix, registered under the algorithm with the OID.
    provider.addAlgorithm(algorithm, oid, text + prefix)
}

fun appendSubstring(text: String, start: Int, builder: StringBuilder): String {
    // substring throws if start is negative or past the end of text. A start equal to the length
    // appends nothing.
    builder.append(text.substring(start))
    return builder.toString()
}

/**
 * Returns nothing, so the caller reads the result from the builder.
 */
fun appendThreeParts(builder: StringBuilder, first: String, second: String, third: String) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
}

fun concatLong(text: String, value: Long): String {
    return text + value
}

fun appendFourParts(builder: StringBuilder, first: String, second: String, third: String, fourth: String) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
}

/**
 * Int addition wraps on overflow: Int.MAX_VALUE + 1 + 0 + 0 gives Int.MIN_VALUE.
 */
fun sumInts(a: Int, b: Int, c: Int, d: Int): Int {
    return a + b + c + d
}

fun appendAndRegisterAlgorithm(builder: StringBuilder, first: String, second: String, provider: org.bouncycastle.jcajce.provider.config.ConfigurableProvider, algorithm: String) {
    builder.append(first)
    builder.append(second)
    // Unlike appendRegisterAndReset, no new builder is returned, so later appends go on after the
    // registered text.
    provider.addAlgorithm(algorithm, builder.toString())
}

fun concatUri(text: String, uri: android.net.Uri): String {
    return text + uri
}

fun appendAndRegisterSimple(builder: StringBuilder, text: String, provider: org.bouncycastle.jcajce.provider.config.ConfigurableProvider, algorithm: String) {
    builder.append(text)
    provider.addAlgorithm(algorithm, builder.toString())
}

fun concatFragment(prefix: String, fragment: androidx.fragment.app.Fragment, suffix: String): String {
    return prefix + fragment + suffix
}

fun appendOidAndRegister(builder: StringBuilder, oid: org.bouncycastle.asn1.ASN1ObjectIdentifier, provider: org.bouncycastle.jcajce.provider.config.ConfigurableProvider, algorithm: String) {
    builder.append(oid)
    // Like registerOidFirst, the builder's text with the OID is the key and algorithm is the
    // value.
    provider.addAlgorithm(builder.toString(), algorithm)
}

fun concatIOException(text: String, e: java.io.IOException): String {
    // The exception is joined by its toString(), which holds its class name and message.
    return text + e
}

/**
 * Appends the RecyclerView's description with its adapter, layout manager and context.
 */
fun appendExceptionLabel(view: androidx.recyclerview.widget.RecyclerView, builder: StringBuilder): String {
    // A null adapter or layout manager is written as "null".
    builder.append(" ").append(view.toString())
        .append(", adapter:").append(view.adapter)
        .append(", layout:").append(view.layoutManager)
        .append(", context:").append(view.context)
    return builder.toString()
}

fun concatClass(text: String, clazz: Class<*>): String {
    // Class.toString() adds a "class " or "interface " prefix, unlike appendClassName.
    return text + clazz
}

fun putFloatArray(values: FloatArray, dictionary: com.itextpdf.text.pdf.PdfDictionary, name: com.itextpdf.text.pdf.PdfName) {
    // The float values are wrapped as a PDF array and replace any entry under the name.
    dictionary.put(name, com.itextpdf.text.pdf.PdfArray(values))
}

fun concatClassAndString(text: String, clazz: Class<*>, suffix: String): String {
    return text + clazz + suffix
}

fun cloneOctets(sequence: org.bouncycastle.asn1.ASN1Sequence, index: Int): ByteArray {
    // The octets are cloned so the caller's array does not share storage with the sequence.
    // getInstance throws if the element is not an octet string.
    return org.bouncycastle.util.Arrays.clone(org.bouncycastle.asn1.ASN1OctetString.getInstance(sequence.getObjectAt(index)).octets)
}

fun concatException(text: String, e: Exception): String {
    return text + e
}

fun appendFieldName(fieldInfo: com.alibaba.fastjson.util.FieldInfo, builder: StringBuilder, suffix: String): String {
    builder.append(fieldInfo.name)
    builder.append(suffix)
    return builder.toString()
}

fun concatObject(text: String, o: Any): String {
    return text + o
}

fun appendIOMessage(e: java.io.IOException, builder: StringBuilder): String {
    builder.append(e.message)
    return builder.toString()
}

fun concatTwo(first: String, second: String): String {
    return first + second
}

fun concatThree(text: String, left: String, right: String): String {
    return text + left + right
}

// Text from startIndex up to the first endMarker found at or after startMarker.
fun substringBetween(value: String, startMarker: String, endMarker: String, startIndex: Int): String {
    // For value "a[b]c", startMarker "[", endMarker "]" and startIndex 2, the end is found at 3
    // and the result is "b". startIndex is not tied to where startMarker is found. If endMarker is
    // not found, substring throws.
    return value.substring(startIndex, value.indexOf(endMarker, value.indexOf(startMarker)))
}

fun concatOid(text: String, oid: org.bouncycastle.asn1.ASN1ObjectIdentifier): String {
    // The OID is joined as its dotted text, such as 1.2.3.
    return text + oid
}

fun concatOidString(text: String, oid: org.bouncycastle.asn1.ASN1ObjectIdentifier, suffix: String): String {
    return text + oid + suffix
}
