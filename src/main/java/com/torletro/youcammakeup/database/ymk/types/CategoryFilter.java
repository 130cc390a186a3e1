/*
 * Fixed set of criteria for choosing categories: an ordering and a category type, plus a collage
 * style and layout.
 */
package com.torletro.youcammakeup.database.ymk.types;

public class CategoryFilter
{
    private final OrderType orderType;
    private final CategoryType categoryType;
    private final CollageType collageType;
    private final CollageLayoutType collageLayoutType;


    public CategoryFilter(OrderType orderType, CategoryType categoryType, CollageType collageType, CollageLayoutType collageLayoutType)
    {
        this.orderType = orderType;
        this.categoryType = categoryType;
        this.collageType = collageType;
        this.collageLayoutType = collageLayoutType;
    }

    /**
     * Shorthand for filters that do not involve collages. Both collage settings default to NONE
     * rather than null.
     */
    public CategoryFilter(OrderType orderType, CategoryType categoryType)
    {
        this(orderType, categoryType, CollageType.NONE, CollageLayoutType.NONE);
    }

    public OrderType getOrderType()
    {
        return orderType;
    }

    public CategoryType getCategoryType()
    {
        return categoryType;
    }

    public CollageLayoutType getCollageLayoutType() {
        return collageLayoutType;
    }
}
