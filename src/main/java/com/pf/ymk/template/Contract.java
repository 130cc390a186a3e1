package com.pf.ymk.template;

/**
 * Columns of the template tables.
 */
public final class Contract {
    private Contract() {
    }

    public static final class PaletteInfo {
        private PaletteInfo() {
        }

        public static String[] columns() {
            return new String[]{"GUID", "ColorSetGUID", "ColorCount", "Name", "Thumbnail", "Source", "Version",
                    "PaletteOrder", "isNew", "SkuGUID", "Ext1", "Ext2", "Ext3"};
        }
    }
}
