/*
 * Discovers key devices from an XML description embedded in the class. getActiveDevices parses
 * that text with the JDK DOM parser and walks each device element and each of its driverName
 * elements. For each driverName it builds a driver whose kind comes from the language attribute,
 * then wraps every connected driver in a CFCAKeyDeviceImpl, which loads its certificates at once.
 * A device with several connected drivers yields one list entry per driver. Parse failures and
 * Java driver loading failures surface as CodeException with S_LIB_INITIALIZATION_FAILED.
 */
package cfca.mobile.scap;

import android.content.Context;

import cfca.mobile.exception.CodeException;
import cfca.mobile.scap.impl.CFCAKeyDeviceImpl;
import cfca.mobile.scap.impl.CFCAKeyDriver;
import cfca.mobile.scap.impl.CFCAKeyDriverImpl_C;
import cfca.mobile.scap.impl.CFCAKeyDriverImpl_Java;

import app.util2.Helpers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CfcaScap {
    public static Context context;
    /**
     * Device list read by getActiveDevices: one device of type 1 whose single driverName has
     * language C, so with this text only the CFCAKeyDriverImpl_C branch runs.
     */
    private static String deviceConfig = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><device><deviceType>1</deviceType><deviceName>CFCA手机证书</deviceName><driverName language=\"C\">KeyDeviceDriver</driverName></device> </root>";

    public static String getVersion() {
        return "1.3.0.1";
    }

    public static List<CFCAKeyDevice> getActiveDevices(Context context) throws CodeException {
        if (context == null) {
            throw new CodeException(CodeException.S_INVALID_PARAMETER, "参数无效：context");
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
        // prolog so the non-ASCII deviceName parses intact.
        ByteArrayInputStream is = new ByteArrayInputStream(deviceConfig.getBytes());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = null;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(is);
        } catch (Exception e) {
            throw new CodeException(CodeException.S_LIB_INITIALIZATION_FAILED, "读取配置文件IO错误", e);
        }
        NodeList deviceList = doc.getElementsByTagName("device");
        // With no device elements the result is null rather than an empty list.
        if (deviceList == null || deviceList.getLength() <= 0) {
            return null;
        }
        ArrayList<CFCAKeyDevice> devices = new ArrayList<>();
        for (int i = 0; i < deviceList.getLength(); i++) {
            Element device = (Element) deviceList.item(i);
            Element element = (Element) device.getElementsByTagName("deviceType").item(0);
            // deviceType must be decimal text; anything else throws NumberFormatException, which
            // is not wrapped in CodeException.
            int deviceType = Integer.parseInt(element.getFirstChild().getNodeValue());
            Element element2 = (Element) device.getElementsByTagName("deviceName").item(0);
            String deviceName = element2.getFirstChild().getNodeValue();
            NodeList deviceDriverList = device.getElementsByTagName("driverName");
            if (deviceDriverList != null && deviceDriverList.getLength() > 0) {
                for (int j = 0; j < deviceDriverList.getLength(); j++) {
                    Element deviceDriver = (Element) deviceDriverList.item(j);
                    String driverLanguage = deviceDriver.getAttribute("language");
                    String driverClass = deviceDriver.getFirstChild().getNodeValue();
                    CFCAKeyDriver driver = null;
                    // Only the exact, case-sensitive language values java and C select a driver
                    // class.
                    if (driverLanguage.equals("java")) {
                        try {
                            driver = new CFCAKeyDriverImpl_Java(driverClass);
                        } catch (Exception e2) {
                            throw new CodeException(CodeException.S_LIB_INITIALIZATION_FAILED, Helpers.concatThree("加载驱动类", driverClass, "失败！"), e2);
                        }
                        // A driver reporting no connection is skipped, so a device with no
                        // connected driver adds nothing to the result.
                        if (!driver.isConnected()) {
                            continue;
                        }
                    }
                    if (driverLanguage.equals("C")) {
                        driver = new CFCAKeyDriverImpl_C(driverClass);
                        if (!driver.isConnected()) {
                            continue;
                        }
                    }
                    CFCAKeyDeviceImpl instance = CFCAKeyDeviceImpl.getInstance(driver, deviceType, deviceName, context);
                    devices.add(instance);
                }
            }
        }
        return devices;
    }
}
