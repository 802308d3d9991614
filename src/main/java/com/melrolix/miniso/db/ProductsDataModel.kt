/*
 * Holds one product's details as mutable nullable strings, and each starts as an empty string
 * rather than null. Callers either use the empty constructor and assign fields one by one, or use
 * the full constructor to fill almost everything in one call. Both paths give the same shape
 * except for wishListID.
 */
package com.melrolix.miniso.db

class ProductsDataModel {
    var productID: String? = ""
    var entityID: String? = ""
    /**
     * The full constructor has no parameter for this field, so it stays empty unless it is
     * assigned after construction.
     */
    var wishListID: String? = ""
    var name: String? = ""
    var brand: String? = ""
    var image: String? = ""
    var quantity: String? = ""
    var finalPrice: String? = ""
    var regularPrice: String? = ""
    var remainingQuantity: String? = ""

    var sizeValue: String? = ""
    var colorValue: String? = ""
    var sizeOptionCode: String? = ""
    var sizeAttributeCode: String? = ""
    var colorOptionCode: String? = ""
    var colorAttributeCode: String? = ""
    var colorName: String? = ""
    var sizeName: String? = ""

    /**
     * Leaves every field at its empty-string default, so a field is null only if a caller assigns
     * null.
     */
    constructor()

    constructor(
        productID: String?,
        entityID: String?,
        name: String?,
        brand: String?,
        image: String?,
        quantity: String?,
        finalPrice: String?,
        regularPrice: String?,
        remainingQuantity: String?,
        sizeValue: String?,
        colorValue: String?,
        sizeOptionCode: String?,
        sizeAttributeCode: String?,
        colorOptionCode: String?,
        colorAttributeCode: String?,
        colorName: String?,
        sizeName: String?
    ) {
        this.productID = productID
        this.entityID = entityID
        this.name = name
        this.brand = brand
        this.image = image
        this.quantity = quantity
        this.finalPrice = finalPrice
        this.regularPrice = regularPrice
        this.remainingQuantity = remainingQuantity
        this.sizeValue = sizeValue
        this.colorValue = colorValue
        this.sizeOptionCode = sizeOptionCode
        this.sizeAttributeCode = sizeAttributeCode
        this.colorOptionCode = colorOptionCode
        this.colorAttributeCode = colorAttributeCode
        this.colorName = colorName
        this.sizeName = sizeName
    }

}
