/*
 * Parses a category-status JSON object into Java objects. The constructor reads a top-level
 * timestamp, a list of parent entries from "categoryList" and a list of categories from
 * "category", and each category recursively parses its own "subCategoryList". Every level with
 * children keeps them twice: as a list in source order and as a map keyed by category id.
 * Top-level entries that fail to parse are skipped one at a time. A missing timestamp or array
 * makes the whole constructor throw. The getters return the stored collections and the original
 * JSON object directly.
 */
package com.torletro.youcammakeup.database.ymk.makeup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torletro.youcammakeup.database.ymk.BaseCategory;

public class MKCategoryV2Status
{
    /**
     * Display mode taken from the "mode" string. Any value the constructor does not recognise
     * becomes Normal.
     */
    public enum CategoryMode
    {
        New,
        Top,
        Normal
    };

    public static class CategoryParent
    {
        private long parentCategoryId;
        private long lastModified;

        public CategoryParent(JSONObject json) throws JSONException
        {
            this.parentCategoryId = Long.parseLong(json.getString("parentCategoryId"));
            this.lastModified = Long.parseLong(json.getString("lastModified"));
        }
    }

    /**
     * One node of the category tree. Its constructor calls itself for each sub-category, so a
     * single JSONObject yields a whole subtree.
     */
    public static class Category extends BaseCategory
    {
        private long categoryId;
        private long maxMkId;
        private CategoryMode mode;
        private boolean showNew;
        private List<Category> subCategories;
        /**
         * Holds the same objects as subCategories, keyed by id. If two sub-categories share an id,
         * the map keeps only the last one while the list keeps both. Both collections stay null
         * when the array is empty.
         */
        private Map<Long, Category> subCategoriesById;
        private long lastModified;

        public Category(JSONObject json) throws JSONException
        {
            this.categoryId = Long.parseLong(json.getString("categoryId"));
            this.maxMkId = Long.parseLong(json.getString("maxMkId"));

            // The comparison is exact and case-sensitive, so "new" or "TOP" fall through to
            // Normal.
            String mode = json.getString("mode");
            if(mode.equals("New"))
            {
                this.mode = CategoryMode.New;
            }
            else if(mode.equals("Top"))
            {
                this.mode = CategoryMode.Top;
            }
            else
            {
                this.mode = CategoryMode.Normal;
            }

            this.showNew = json.getBoolean("showNew");

            // Long.parseLong throws an unchecked NumberFormatException for non-numeric text, not a
            // JSONException.
            this.lastModified = Long.parseLong(json.getString("lastModified"));

            JSONArray jsonSubCategories = json.getJSONArray("subCategoryList");
            if((null != jsonSubCategories) && (jsonSubCategories.length() > 0))
            {
                this.subCategories = new ArrayList<Category>(jsonSubCategories.length());
                this.subCategoriesById = new HashMap<Long, Category>(jsonSubCategories.length());

                // There is no try/catch here, so one bad sub-category aborts this constructor. For
                // a top-level category, the outer catch then drops the whole category, valid
                // siblings included.
                for (int i = 0; i < jsonSubCategories.length(); ++i)
                {
                    Category subCategory = new Category(jsonSubCategories.getJSONObject(i));

                    this.subCategories.add(subCategory);
                    this.subCategoriesById.put(subCategory.getCategoryId(), subCategory);
                }
            }
        }

        @Override
        public long getCategoryId()
        {
            return this.categoryId;
        }

        public long getMaxMkId()
        {
            return this.maxMkId;
        }

        public CategoryMode getMode()
        {
            return this.mode;
        }

        @Override
        public boolean getShowNew()
        {
            return this.showNew;
        }

        public List<Category> getSubCategories()
        {
            return this.subCategories;
        }

        public Map<Long, Category> getSubCategoriesById()
        {
            return this.subCategoriesById;
        }

        @Override
        public long getLastModified()
        {
            return this.lastModified;
        }
    }

    /**
     * Kept as passed in, so getJson hands back the caller's own object.
     */
    private JSONObject json;
    private long lastModified;
    private List<CategoryParent> parentCategories;
    private List<Category> categories;
    private Map<Long, Category> categoriesById;

    public MKCategoryV2Status(JSONObject json) throws JSONException
    {
        this.json = json;
        this.lastModified = Long.parseLong(json.getString("lastModified"));

        JSONArray jsonParentCategories = json.getJSONArray("categoryList");
        if((null != jsonParentCategories) && (jsonParentCategories.length() > 0))
        {
            this.parentCategories = new ArrayList<CategoryParent>(jsonParentCategories.length());

            for (int i = 0; i < jsonParentCategories.length(); ++i)
            {
                // Any exception skips only this entry. For example, with three entries where the
                // second has lastModified "abc", the list ends with two.
                try
                {
                    CategoryParent parentCategory = new CategoryParent(jsonParentCategories.getJSONObject(i));

                    this.parentCategories.add(parentCategory);
                }
                catch (Exception e)
                {

                }
            }
        }

        JSONArray jsonCategories = json.getJSONArray("category");
        if((null != jsonCategories) && (jsonCategories.length() > 0))
        {
            this.categories = new ArrayList<Category>(jsonCategories.length());
            this.categoriesById = new HashMap<Long, Category>(jsonCategories.length());

            for (int i = 0; i < jsonCategories.length(); ++i)
            {
                // Same skip rule as the parent loop. A category that fails anywhere in its subtree
                // is left out of both the list and the map.
                try
                {
                    Category category = new Category(jsonCategories.getJSONObject(i));

                    this.categories.add(category);
                    this.categoriesById.put(category.getCategoryId(), category);
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    public long getLastModified()
    {
        return this.lastModified;
    }

    /**
     * Returns null, not an empty list, when "category" was empty.
     */
    public List<Category> getCategories()
    {
        return this.categories;
    }

    /**
     * Values are the same objects as in getCategories. For a duplicate id, the later category wins
     * here.
     */
    public Map<Long, Category> getCategoriesById()
    {
        return this.categoriesById;
    }

    public JSONObject getJson()
    {
        return this.json;
    }
}
