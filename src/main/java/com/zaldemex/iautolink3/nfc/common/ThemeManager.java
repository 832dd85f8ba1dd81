/*
 * Loads theme groups once from the raw XML resource R.raw.theme, caches them in a static list, and
 * finds a group by product number or by model. Each group holds a model string, a list of product
 * numbers and a list of themes, and each theme has an index, a name and a list of resource id
 * strings. Both lookups go through getThemeGroupList, which parses on first use, and return the
 * first match in file order or null. Parsing walks pull-parser events, builds objects in local
 * "current" variables, and attaches each one to its parent when its closing tag arrives.
 */
package com.zaldemex.iautolink3.nfc.common;

import android.util.Xml;

import com.zaldemex.iautolink3.AppLauncherApp;
import com.zaldemex.iautolink3.R;
import com.zaldemex.iautolink3.nfc.bean.ThemeGroup;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ThemeManager {

    private static final String TAG = "ThemeManager";

    /**
     * Cache shared by every caller. It stays null if a read fails before the document starts, so
     * the next call reads the resource again. A partial list from a failed read is kept for good.
     */
    private static List<ThemeGroup> products = null;

    public static List<ThemeGroup> getThemeGroupList() {
        if (products == null) {
            products = readThemeFromRaw(R.raw.theme);
        }
        return products;
    }

    /**
     * 通过产品编号获取产品信息
     * 
     * @param productNum
     *            产品编号
     * @return
     */
    public static ThemeGroup getThemeGroup(int productNum) {
        // Autoboxes productNum and tests it against each group's number list. For example, nums
        // [101, 102] with productNum 102 matches. A number listed in several groups returns the
        // earliest group.
        ThemeGroup p = null;
        List<ThemeGroup> products = getThemeGroupList();
        if (products != null) {
            for (ThemeGroup product : products) {
                if (product.getNums().contains(productNum)) {
                    p = product;
                    break;
                }
            }
        }
        return p;
    }
    
    public static ThemeGroup getThemeGroup(String model) {
        ThemeGroup p = null;
        List<ThemeGroup> products = getThemeGroupList();
        if (products != null) {
            for (ThemeGroup product : products) {
                // Uses StringUtil.equals, and the first group in file order wins.
                if (StringUtil.equals(product.getModel(), model)) {
                    p = product;
                    break;
                }
            }
        }
        return p;
    }

    /**
     * 
     * @param xmlResourceId
     *            R.raw.xxx
     * @return List<Product> 产品对象列表，当读取异常时，返回null或已读取的部分列表
     */
    private static List<ThemeGroup> readThemeFromRaw(int xmlResourceId) {
        // The parser's first event is START_DOCUMENT, which creates this list before any element
        // is handled.
        List<ThemeGroup> products = null;
        // 获取res/raw目录中的xml文件的InputStream对象
        try (InputStream xmlInputStream = AppLauncherApp.getAppContext()
                    .getResources().openRawResource(xmlResourceId)) {
            // These locals hold partly built objects. </resIds> gives the ids to the theme,
            // </theme> adds the theme to the list, </themes> and </nums> set the lists on the
            // product, and </product> adds the product to the result.
            ThemeGroup currentProduct = null;
            List<Integer> currentNums = null;
            List<ThemeGroup.Theme> currentThemes = null;
            ThemeGroup.Theme currentTheme = null;
            List<String> currentResIds = null;
            // 获取XmlPullParser的实例
            XmlPullParser parser = Xml.newPullParser();
            // 参数1为输入流，参数2指定xml的编码方式
            parser.setInput(xmlInputStream, "UTF-8");
            // 获取当前事件的类型，返回值为XmlPullParser的常量值，如下
            int eventType = parser.getEventType();

            // XmlPullParser.START_TAG：元素开始标记常量，值为2
            // XmlPullParser.END_TAG，元素结束标记常量，值为3
            // XmlPullParser.TEXT，文本标记常量，值为4
            // XmlPullParser.START_DOCUMENT：文档开始标记常量，值为0
            // XmlPullParser.END_DOCUMENT ，文档结束标记常量，值为1

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    products = new ArrayList<ThemeGroup>();
                    break;
                case XmlPullParser.START_TAG:
                    // Tag names are matched case-sensitively, and any other tag is skipped. Leaf
                    // tags read with nextText never reach the END_TAG case, because nextText
                    // already consumes their end tag.
                    String name = parser.getName();
                    if ("product".equals(name)) {
                        currentProduct = new ThemeGroup();// <product>
                    } else if ("model".equals(name)) {// <model>
                        currentProduct.setModel(parser.nextText());
                    } else if ("nums".equals(name)) {// <nums>
                        currentNums = new ArrayList<Integer>();
                    } else if ("num".equals(name)) {// <num>
                        // Non-numeric text throws NumberFormatException. The catch below then
                        // returns the groups finished so far.
                        currentNums.add(Integer.parseInt(parser.nextText()));
                    } else if ("themes".equals(name)) {// <themes>
                        currentThemes = new ArrayList<ThemeGroup.Theme>();
                    } else if ("theme".equals(name)) {// <theme>
                        currentTheme = new ThemeGroup.Theme();
                    } else if ("index".equals(name)) {// <index>
                        currentTheme.setIndex(Integer.parseInt(parser.nextText()));
                    } else if ("name".equals(name)) {// <name>
                        currentTheme.setName(parser.nextText());
                    } else if ("resIds".equals(name)) {// <resIds>
                        currentResIds = new ArrayList<String>();
                    } else if ("resId".equals(name)) {// <resId>
                        currentResIds.add(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endName = parser.getName();
                    if ("product".equals(endName)) {// </product>
                        products.add(currentProduct);
                        currentProduct = null;
                    } else if ("nums".equals(endName)) {// </nums>
                        currentProduct.setNums(currentNums);
                        currentNums = null;
                    } else if ("themes".equals(endName)) {// </themes>
                        currentProduct.setThemes(currentThemes);
                        currentThemes = null;
                    } else if ("theme".equals(endName)) {// </theme>
                        currentThemes.add(currentTheme);
                        currentTheme = null;
                    } else if ("resIds".equals(endName)) {// </resIds>
                        currentTheme.setResIds(currentResIds);
                        currentResIds = null;
                    }
                    break;

                default:
                    break;
                }
                // 进入下一个元素并触发相应事件
                eventType = parser.next();
            }

        } catch (Exception e) {
            // Any failure, such as a missing resource, malformed XML or a bad number, is logged. A
            // group whose </product> was not reached is dropped.
            Logger.getLogger().e(TAG, "read theme raw error", e);
        }
        return products;
    }
}
