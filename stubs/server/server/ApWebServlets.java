package server;

import org.melrodex.pdfdroid.analysis.AES;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The seal servlets of the signing viewer's server (org.melrodex.pdfdroid.sql.SqlServlet builds
 * their URLs: base + "/MobileServlet", "/DocumentServlet", "/ContractServlet" or "/ExtraServlet",
 * with ?sys=…&flag=…&sofft=…&isPDFORWEB=… and the call's own parameters). ConnectionService POSTs
 * the request XML as AES.jiami text and reads the reply as AES.jiami text; the XML shapes are the
 * ones Xmlread parses:
 * <ul>
 * <li>MobileServlet flag 11 (seal list of loginname): {@code <DATA><ERROR>0</ERROR><SEAL sealId name/>…</DATA>},
 * ERROR "1" for an unknown user;</li>
 * <li>DocumentServlet flag 32 (seal image of sealId): {@code <DATA><SEAL sealId sealName sealType>Base64 image</SEAL></DATA>},
 * ERROR "1" for an unknown seal;</li>
 * <li>ExtraServlet flag 97 (server time): {@code <DATA><TIME>yyyy-MM-dd HH:mm:ss</TIME></DATA>}.</li>
 * </ul>
 * Any other servlet or flag (ContractServlet included: the viewer sends it nothing) is answered
 * "1", the reply ConnectionService's callers take as a failed request.
 */
public class ApWebServlets {

    public static String handle(State s, String path, String query, String body) {
        String servlet = path.substring(path.lastIndexOf('/') + 1);
        String flag = param(query, "flag");
        if ("MobileServlet".equals(servlet) && "11".equals(flag)) {
            return AES.jiami(sealList(s, param(query, "loginname")));
        } else if ("DocumentServlet".equals(servlet) && "32".equals(flag)) {
            return AES.jiami(sealImage(s, param(query, "sealId")));
        } else if ("ExtraServlet".equals(servlet) && "97".equals(flag)) {
            return AES.jiami("<DATA><TIME>" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                    + "</TIME></DATA>");
        }
        return "1";
    }

    private static String sealList(State s, String loginName) {
        State.Account a = loginName == null ? null : s.findAccount(loginName);
        if (a == null) {
            return "<DATA><ERROR>1</ERROR></DATA>";
        }
        StringBuilder out = new StringBuilder("<DATA><ERROR>0</ERROR>");
        for (State.Seal seal : s.sealsOf(a.userId)) {
            out.append("<SEAL sealId=\"").append(xml(seal.sealId)).append("\" name=\"").append(xml(seal.sealName))
                    .append("\"/>");
        }
        return out.append("</DATA>").toString();
    }

    private static String sealImage(State s, String sealId) {
        State.Seal seal = sealId == null ? null : s.seals.get(sealId);
        if (seal == null || seal.cancelled) {
            return "<DATA><ERROR>1</ERROR></DATA>";
        }
        return "<DATA><ERROR>0</ERROR><SEAL sealId=\"" + xml(seal.sealId) + "\" sealName=\"" + xml(seal.sealName)
                + "\" sealType=\"" + seal.sealType + "\">" + (seal.imgData == null ? "" : seal.imgData)
                + "</SEAL></DATA>";
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query);
        return m.find() ? m.group(1) : null;
    }

    private static String xml(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
