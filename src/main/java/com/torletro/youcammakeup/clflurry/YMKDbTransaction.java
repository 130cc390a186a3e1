/*
 * Records a database step as an event. The Source enum names which step ran. The constructor puts
 * that step's string and four caller-supplied timing strings into the map from getBaseParams, then
 * hands the result to setParams.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.Map;

public class YMKDbTransaction extends BaseEvent {
    /**
     * Each constant carries the lowercase string stored under "source"; getValue returns that
     * string, not the constant's name().
     */
    public enum Source {
        ON_CREATE("db_on_create"),
        ON_UPGRADE("db_on_upgrade"),
        CONSTRUCT_DATA("construct_data"),
        ADD_DEFAULT_TEMPLATE("add_default_template"),
        ADD_TESTING_TEMPLATE("add_testing_template"),
        ADD_DOWNLOAD_TEMPLATE("add_download_template"),
        ADD_SKU_TEMPLATE("add_sku_template"),
        RESTORE_DOWNLOAD_TEMPLATE("restore_download_template"),
        RESTORE_DOWNLOAD_TEMPLATE_AND_METADATA("restore_download_template_and_metadata"),
        UPDATE_SKU_TEMPLATE("update_sku_template"),
        ADD_PALETTE("add_palette"),
        ADD_LOOK("add_look"),
        UPDATE_LOOK_SUPPORT_MODE("update_look_support_mode"),
        GET_VALID_SKU_METADATA("get_valid_sku_metadata"),
        UPDATE_SKU_METADATA("update_sku_metadata"),
        DELETE_SKU_METADATA("delete_sku_metadata"),
        UPDATE_ALL_SKU_METADATA("update_all_sku_metadata"),
        DELETE_ALL_SKU_METADATA("delete_all_sku_metadata"),
        DELETE_ALL_SKU_TEMPLATE("delete_all_sku_template"),
        DELETE_ALL_SKU_METADATA_AND_TEMPLATE("delete_all_sku_metadata_and_template"),
        UPDATE_COLOR("update_color"),
        INIT_LOOK_CATEGORIES("init_look_categories"),
        GET_MAKEUP_ITEM("get_makeup_item"),
        UPDATE_MAKEUP_ITEM("update_makeup_item");

        private final String name;

        Source(String s) {
            name = s;
        }

        public String getValue() {
            return this.name;
        }
    }

    /**
     * The timing arguments are stored exactly as given, with no parsing or checks; source must be
     * non-null because getValue is called on it.
     */
    public YMKDbTransaction(Source source, String start_time, String staytime, String transaction_start_time, String transaction_stay_time) {
        super("YMK_Db_Transaction", "2");

        Map<String, String> params = getBaseParams();

        params.put("source", source.getValue());
        params.put("start_time", start_time);
        params.put("staytime", staytime);
        params.put("transaction_start_time", transaction_start_time);
        params.put("transaction_stay_time", transaction_stay_time);

        setParams(params);
    }
}
