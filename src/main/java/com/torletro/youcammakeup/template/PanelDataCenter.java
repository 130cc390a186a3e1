package com.torletro.youcammakeup.template;

import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.LocalizedString;

import org.json.JSONObject;

/**
 * What the makeup panels show of the templates.
 */
public final class PanelDataCenter {
    private PanelDataCenter() {
    }

    /** The name a panel shows for an item: a look's name; other items have none. */
    public static String getDisplayName(YMKPrimitiveData.Item item) {
        return item instanceof YMKPrimitiveData.Look ? ((YMKPrimitiveData.Look) item).getName() : "";
    }

    /** The modes in which a template item can be used. */
    public enum SupportMode {
        EDIT
    }

    /** A look's name in every locale; a new one is empty. */
    public static final class LookName {
        private final LocalizedString name = new LocalizedString();

        public JSONObject toJson() {
            return name.toJson();
        }
    }

    /** A look's description in every locale; a new one is empty. */
    public static final class LookDescription {
        private final LocalizedString description = new LocalizedString();

        public JSONObject toJson() {
            return description.toJson();
        }
    }
}
