/*
 * Builds and caches the list of menu services from a JSON array kept in PropertyUtil, and answers
 * lookups over it by menu type, phone-number prefix, product id or product code. getList parses
 * the stored JSON into Service objects with nested Product and Denom entries. It then appends up
 * to two extra services switched on by remote config, and only after that swaps the result into
 * the static listService. getListService reparses on every call, while the lookups read whatever
 * list the last successful getList left, which is empty until one has run. Each lookup stops at
 * the first service whose menuType matches case-insensitively.
 */
package com.melvolin.fintech.manager;

import com.melvolin.fintech.network.response.ListServiceResponse;
import com.melvolin.fintech.ui.helper.TypeContent;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductManager {
    /**
     * Static and shared by all instances. The constructor replaces it with an empty list, so
     * constructing another ProductManager discards the cached services.
     */
    private static ArrayList<ListServiceResponse.Service> listService;
    private static ProductManager instance = new ProductManager();

    public static ProductManager getInstance() {
        return instance;
    }

    public ProductManager() {
        listService = new ArrayList<>();
    }

    /**
     * Reparses the stored JSON on each call, so the result reflects the latest stored services and
     * remote config flags. If parsing fails, the previous list is returned.
     */
    public ArrayList<ListServiceResponse.Service> getListService() {
        getList();
        return listService;
    }

    /**
     * Every lookup calls this first, so an empty list skips its loops and returns null.
     */
    public static int getSize() {
        if (listService != null) {
            return listService.size();
        }
        return 0;
    }

    public static void getList() {
        try {
            // Any failure from here on is caught below and leaves listService as it was. Examples
            // are invalid JSON, a missing required key, or a null value from
            // RemoteConfigManager.get.
            String json = PropertyUtil.getListServices();
            JSONArray jsonArray = new JSONArray(json);
            ArrayList<ListServiceResponse.Service> tempList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                tempList.add(parseServices(jsonArray.getJSONObject(i)));
            }

            String menuHeksaInsurance = RemoteConfigManager.getInstance().get(RemoteConfigManager.MENU_HEKSA_INSURANCE);
            String showHeksaInsurance = RemoteConfigManager.getInstance().get(RemoteConfigManager.SHOW_HEKSA_INSURANCE);
            String menuMobilcom = RemoteConfigManager.getInstance().get(RemoteConfigManager.MENU_MOBILCOM);
            String showMobilcom = RemoteConfigManager.getInstance().get(RemoteConfigManager.SHOW_MOBILCOM);

            // Only the exact string "1" turns an extra entry on. The extra entries are built in
            // code rather than parsed, with menuType "MORE" and a title from remote config, and
            // they come after every parsed service.
            if (showHeksaInsurance.equals("1")) {
                ListServiceResponse.Service service = new ListServiceResponse.Service();
                service.typeContent = TypeContent.HEKSA_INSURANCE;
                service.menuType = "MORE";
                service.title = menuHeksaInsurance;
                service.iconRes = TypeContent.getIconRes(service.typeContent);

                tempList.add(service);
            }

            if (showMobilcom.equals("1")) {
                ListServiceResponse.Service service = new ListServiceResponse.Service();
                service.typeContent = TypeContent.MOBILECOM;
                service.menuType = "MORE";
                service.title = menuMobilcom;
                service.iconRes = TypeContent.getIconRes(service.typeContent);

                tempList.add(service);
            }

            // The new list is swapped in only after every entry has been parsed, so a failure part
            // way through keeps the previous list whole.
            listService = tempList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getString throws for any of the six required keys that is missing, and that exception ends
     * the whole getList, not just this service. typeContent is derived from menu_type, and it in
     * turn picks the icon.
     */
    private static ListServiceResponse.Service parseServices(JSONObject jsonObject) throws JSONException {
        ListServiceResponse.Service service = new ListServiceResponse.Service();
        service.itemId = jsonObject.getString("item_id");
        service.itemType = jsonObject.getString("item_type");
        service.title = jsonObject.getString("title");
        service.logo = jsonObject.getString("logo");
        service.templateMode = jsonObject.getString("template_mode");
        service.menuType = jsonObject.getString("menu_type");
        service.typeContent = TypeContent.getTypeContent(service.menuType);

        // list_products is optional; when it is absent, products is not set here.
        if (jsonObject.has("list_products")) {
            JSONArray jsonArray = jsonObject.getJSONArray("list_products");
            ArrayList<ListServiceResponse.Product> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(parseProduct(jsonArray.getJSONObject(i)));
            }
            service.products = list;
        }

        service.iconRes = TypeContent.getIconRes(service.typeContent);
        return service;
    }

    private static ListServiceResponse.Product parseProduct(JSONObject jsonObject) throws JSONException {
        ListServiceResponse.Product product = new ListServiceResponse.Product();
        product.itemId = jsonObject.getString("item_id");
        product.itemType = jsonObject.getString("item_type");
        product.productId = jsonObject.getString("product_id");
        product.productName = jsonObject.getString("product_name");
        product.logo = jsonObject.getString("logo");

        // list_denoms and telco_prefix are read only when they are present as JSON arrays. Any
        // other value, such as a string or JSON null, is ignored and the field is not set.
        if (jsonObject.has("list_denoms")) {
            if (jsonObject.get("list_denoms") instanceof JSONArray) {
                JSONArray jsonArray = jsonObject.getJSONArray("list_denoms");
                ArrayList<ListServiceResponse.Denom> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonDenom = jsonArray.getJSONObject(i);
                    ListServiceResponse.Denom denom = new ListServiceResponse.Denom();
                    denom.denom = jsonDenom.getString("denom");
                    denom.productCode = jsonDenom.getString("product_code");
                    denom.productName = jsonDenom.getString("product_name");
                    list.add(denom);
                }
                product.listDenom = list;
            }
        }

        if (jsonObject.has("telco_prefix")) {
            if (jsonObject.get("telco_prefix") instanceof JSONArray) {
                JSONArray jsonArray = jsonObject.getJSONArray("telco_prefix");
                ArrayList<String> strings = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    strings.add(jsonArray.getString(i));
                }
                product.telcoPrefix = strings;
            }
        }

        return product;
    }

    /**
     * Returns the name of the first product, in list order, that has a telco prefix the phone
     * number starts with. If product A lists "081" and product B lists "0812", then "08123"
     * matches A first, so prefix order in the JSON decides overlaps. Products without prefixes are
     * skipped.
     */
    public String getTelcoPostpaidProduct(String menuType, String phoneNumber) {
        if (getSize() > 0) {
            for (ListServiceResponse.Service service : listService) {
                if (service.menuType.equalsIgnoreCase(menuType)) {
                    int productSize = service.products == null ? 0 : service.products.size();
                    for (int y = 0; y < productSize; y++) {
                        ArrayList<String> prefixes = service.products.get(y).telcoPrefix;
                        for (int x = 0; prefixes != null && x < prefixes.size(); x++) {
                            if (phoneNumber.startsWith(prefixes.get(x))) {
                                return service.products.get(y).productName;
                            }
                        }
                    }
                    // only the first matching service is searched
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same prefix matching as getTelcoPostpaidProduct, but returns the matching product's
     * denominations. These are not set when list_denoms was absent or not an array.
     */
    public ArrayList<ListServiceResponse.Denom> getTelcoPrepaidDenom(String menuType, String phoneNumber) {
        if (getSize() > 0) {
            for (ListServiceResponse.Service service : listService) {
                if (service.menuType.equalsIgnoreCase(menuType)) {
                    int productSize = service.products == null ? 0 : service.products.size();
                    for (int y = 0; y < productSize; y++) {
                        ArrayList<String> prefixes = service.products.get(y).telcoPrefix;
                        for (int x = 0; prefixes != null && x < prefixes.size(); x++) {
                            if (phoneNumber.startsWith(prefixes.get(x))) {
                                return service.products.get(y).listDenom;
                            }
                        }
                    }
                    // only the first matching service is searched
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Matches in the opposite direction from the prefix lookups: the product's id must be a prefix
     * of the given productId. A stored id "AB" therefore matches a query of "AB12". A matching
     * service with no products gives null.
     */
    public ArrayList<ListServiceResponse.Denom> getDenomByProductId(String menuType, String productId) {
        if (getSize() > 0) {
            for (ListServiceResponse.Service service : listService) {
                if (service.menuType.equalsIgnoreCase(menuType)) {
                    if (service.products == null) return null;
                    for (ListServiceResponse.Product product : service.products) {
                        if (productId.startsWith(product.productId)) {
                            return product.listDenom;
                        }
                    }
                    // only the first matching service is searched
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Always uses the first product of the first matching service, and gives null when that
     * service has no products.
     */
    public ArrayList<ListServiceResponse.Denom> getDenomByType(String type) {
        if (getSize() > 0) {
            for (ListServiceResponse.Service service : listService) {
                if (service.menuType.equalsIgnoreCase(type)) {
                    return service.products == null || service.products.isEmpty() ? null : service.products.get(0).listDenom;
                }
            }
        }
        return null;
    }

    /**
     * Returns the stored products list itself, so changes a caller makes to it show up in later
     * lookups until getList replaces the list.
     */
    public ArrayList<ListServiceResponse.Product> getProducts(String menuType) {
        if (getSize() > 0) {
            for (ListServiceResponse.Service service : listService) {
                if (service.menuType.equalsIgnoreCase(menuType)) {
                    return service.products;
                }
            }
        }
        return null;
    }

    /**
     * Finds the first product that owns a denomination whose productCode is a prefix of the given
     * code, and returns that product's id. For example, a denom code "X10" matches "X10A".
     */
    public String getProductIdByCode(String menuType, String productCode) {
        if (getSize() > 0) {
            for (ListServiceResponse.Service service : listService) {
                if (service.menuType.equalsIgnoreCase(menuType)) {
                    int productSize = service.products == null ? 0 : service.products.size();
                    for (int y = 0; y < productSize; y++) {
                        ArrayList<ListServiceResponse.Denom> denoms = service.products.get(y).listDenom;
                        for (int x = 0; denoms != null && x < denoms.size(); x++) {
                            if (productCode.startsWith(denoms.get(x).productCode)) {
                                return service.products.get(y).productId;
                            }
                        }
                    }
                    // only the first matching service is searched
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same prefix search as getTelcoPostpaidProduct, but returns the product id instead
     * of the name.
     */
    public String getProductIdByPrefix(String menuType, String phoneNumber) {
        if (getSize() > 0) {
            for (ListServiceResponse.Service service : listService) {
                if (service.menuType.equalsIgnoreCase(menuType)) {
                    int productSize = service.products == null ? 0 : service.products.size();
                    for (int y = 0; y < productSize; y++) {
                        ArrayList<String> prefixes = service.products.get(y).telcoPrefix;
                        for (int x = 0; prefixes != null && x < prefixes.size(); x++) {
                            if (phoneNumber.startsWith(prefixes.get(x))) {
                                return service.products.get(y).productId;
                            }
                        }
                    }
                    // only the first matching service is searched
                    return null;
                }
            }
        }
        return null;
    }
}
