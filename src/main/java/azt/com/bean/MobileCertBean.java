package azt.com.bean;

/**
 * 证书列表元素（user.ud.cert.list.query 返回的 data 数组元素）
 */
public class MobileCertBean {
}
