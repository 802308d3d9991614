/*
 * Keeps a shopping cart and a wish list in a local SQLite database, with one table for each list
 * and TEXT for every column. Through SQLiteOpenHelper, onCreate builds both tables and onUpgrade
 * drops and rebuilds them. Cart rows are found by their entity id and wish-list rows by their
 * wish-list item id. Each method that finishes its query or write then calls close() on the
 * helper, so no connection stays open between calls. Several readers catch SQLiteException from
 * their first query, run that table's create statement and return an empty list or zero.
 */
package com.melrolix.miniso.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.wishlist.model.WishListDataModel

import java.util.ArrayList

/**
 * Opens the database file named by DATABASE_NAME at DATABASE_VERSION with the default cursor
 * factory (null); on first access the SQLiteOpenHelper base class decides whether onCreate or
 * onUpgrade runs.
 */
class DBHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs only when the database has no schema yet, and creates the cart table and then the
     * wish-list table from the companion's statements.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_CART_ENTRIES)
        db.execSQL(SQL_CREATE_WISHLIST_ENTRIES)
    }

    /**
     * Any version change wipes both lists: the tables are dropped (IF EXISTS, so a table that is
     * already missing raises no error) and rebuilt empty; e.g. going from version 1 to 2 leaves no
     * cart or wish-list rows.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(SQL_DELETE_CART_ENTRIES)
        db.execSQL(SQL_DELETE_WISHLIST_ENTRIES)
        onCreate(db)
    }

    /**
     * Writes "" for each null field, inserts one cart row and returns true whenever it returns;
     * the row id from insert is not read. Nothing here looks for a row with the same entity id, so
     * adding the same product twice gives two rows; isProductPresentInCart tells whether one
     * exists.
     */
    @Throws(SQLiteConstraintException::class)
    fun addProductToCart(product: ProductsDataModel): Boolean {
        val db = this.writableDatabase

        val values = ContentValues().apply {
            put(COLUMN_PRODUCT_ID, product.productID ?: "")
            // When the entity id is null or empty the product id is stored in its place, so
            // updates, deletes and lookups, which all match on entity id, still find the row; e.g.
            // productID "12" with entityID "" stores "12" in both columns.
            put(COLUMN_PRODUCT_ENTITY_ID, if (!product.entityID.isNullOrEmpty()) product.entityID else product.productID)
            put(COLUMN_PRODUCT_NAME, product.name ?: "")
            put(COLUMN_PRODUCT_BRAND, product.brand ?: "")
            put(COLUMN_PRODUCT_REGULAR_PRICE, product.regularPrice ?: "")
            put(COLUMN_PRODUCT_IMAGE, product.image ?: "")
            put(COLUMN_PRODUCT_QTY, product.quantity ?: "")
            put(COLUMN_PRODUCT_FINAL_PRICE, product.finalPrice ?: "")
            put(COLUMN_PRODUCT_REMAINING_QTY, product.remainingQuantity ?: "")
            put(COLUMN_PRODUCT_COLOR_VALUE, product.colorValue ?: "")
            put(COLUMN_PRODUCT_SIZE_VALUE, product.sizeValue ?: "")
            put(COLUMN_PRODUCT_SIZE_OPTION_CODE, product.sizeOptionCode ?: "")
            put(COLUMN_PRODUCT_SIZE_ATTRIBUTE_CODE, product.sizeAttributeCode ?: "")
            put(COLUMN_PRODUCT_COLOR_OPTION_CODE, product.colorOptionCode ?: "")
            put(COLUMN_PRODUCT_COLOR_ATTRIBUTE_CODE, product.colorAttributeCode ?: "")
            put(COLUMN_PRODUCT_COLOR_NAME, product.colorName ?: "")
            put(COLUMN_PRODUCT_SIZE_NAME, product.sizeName ?: "")
        }

        db.insert(TABLE_CART, null, values)
        // db.close() releases this handle, and close() on the helper then closes its cached
        // connection, so the next writableDatabase call opens a new one.
        db.close()
        close()

        return true
    }

    /**
     * Changes only the quantity, on every cart row whose entity id matches. A null entity id is
     * turned into the text "null" by toString(), so it matches only a row that holds that text. A
     * null strQty stores SQL NULL.
     */
    @Throws(SQLiteConstraintException::class)
    fun updateProductsInCart(strQty: String?, productID: String?, productEntityID: String?) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_PRODUCT_QTY, strQty)
        }
        db.update(TABLE_CART, values, "$COLUMN_PRODUCT_ENTITY_ID = ?", arrayOf(productEntityID.toString()))
        db.close() // Closing database connection
        close()
    }

    /**
     * Rewrites the quantity and all size and colour fields of the matching row in a single update.
     * Each argument is written as given, so a null stores SQL NULL instead of keeping the old
     * value. Name, brand, prices and image stay as they were.
     */
    @Throws(SQLiteConstraintException::class)
    fun updateProductsInCartOffline(strQty: String?, productID: String?, productEntityID: String?, strSize: String?,
                                    strColor: String?,    strSizeOptionCode: String?, strSizeAttributeCode: String?,
                                    strColorOptionCode: String?, strColorAttributeCode: String?,
                                    strColorName: String?,strSizeName:String?) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_PRODUCT_QTY, strQty)
            put(COLUMN_PRODUCT_COLOR_VALUE, strColor)
            put(COLUMN_PRODUCT_SIZE_VALUE, strSize)
            put(COLUMN_PRODUCT_SIZE_OPTION_CODE, strSizeOptionCode)
            put(COLUMN_PRODUCT_SIZE_ATTRIBUTE_CODE, strSizeAttributeCode)
            put(COLUMN_PRODUCT_COLOR_OPTION_CODE, strColorOptionCode)
            put(COLUMN_PRODUCT_COLOR_ATTRIBUTE_CODE, strColorAttributeCode)
            put(COLUMN_PRODUCT_COLOR_NAME, strColorName)
            put(COLUMN_PRODUCT_SIZE_NAME, strSizeName)
        }
        db.update(TABLE_CART, values, "$COLUMN_PRODUCT_ENTITY_ID = ?", arrayOf(productEntityID.toString()))
        db.close() // Closing database connection
        close()
    }

    /**
     * Sets the size value and size option code and, in the same statement, moves the row's entity
     * id from productEntityID to latestEntityID. After this the row is found only under the new
     * id; e.g. a row under "100" updated with latestEntityID "105" must then be read, updated or
     * deleted as "105".
     */
    @Throws(SQLiteConstraintException::class)
    fun updateCartAttributeSize(productEntityID: String?, strSize: String?, strSizeOptionCode: String?,
                                latestEntityID:String?) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_PRODUCT_SIZE_VALUE, strSize)
            put(COLUMN_PRODUCT_SIZE_OPTION_CODE, strSizeOptionCode)
            put(COLUMN_PRODUCT_ENTITY_ID, latestEntityID)
        }
        db.update(TABLE_CART, values, "$COLUMN_PRODUCT_ENTITY_ID = ?", arrayOf(productEntityID.toString()))
        db.close() // Closing database connection
        close()
    }

    /**
     * Removes every cart row with the given entity id, so duplicates all go at once, and returns
     * true whenever it returns, whether or not any row matched.
     */
    @Throws(SQLiteConstraintException::class)
    fun deleteProductFromCart(productID: String, productEntityID: String): Boolean {
        val db = this.writableDatabase
        db.delete(TABLE_CART, "$COLUMN_PRODUCT_ENTITY_ID = ?", arrayOf(productEntityID))
        db.close()
        close()
        return true
    }

    /**
     * Returns the quantity text of the first matching row, or "" when no row matches. DISTINCT
     * merges duplicate rows whose quantities are equal; if the quantities differ, only the first
     * row the cursor returns is read.
     */
    fun getQtyInCart(productID: String?, productEntityID: String?): String {
        var qty = ""
        val db = this.writableDatabase
        val mcursor =
                db.rawQuery("select DISTINCT $COLUMN_PRODUCT_QTY from $TABLE_CART where $COLUMN_PRODUCT_ENTITY_ID=?",
                        arrayOf(productEntityID.toString()))
        if (mcursor.moveToFirst()) {
            qty = mcursor.getString(mcursor.getColumnIndex(COLUMN_PRODUCT_QTY))
        }
        mcursor.close()
        close()
        return qty
    }

    /**
     * Counts cart rows, not units: two rows each holding quantity "3" give 2 here, while
     * getTotalQtyCount gives 6.
     */
    fun getTotalCartProductCount(): Int {
        val countQuery = "SELECT  * FROM $TABLE_CART"
        val db = this.readableDatabase
        val cursor =
                db.rawQuery(countQuery, null)
        val count = cursor.count
        cursor.close()
        close()
        return count
    }

    /**
     * True when at least one cart row holds the entity id; the cursor is closed on both return
     * paths before the helper is closed.
     */
    @Throws(SQLiteConstraintException::class)
    fun isProductPresentInCart(productID: String?, productEntityID: String?): Boolean {

        val selectQuery =
                "SELECT $COLUMN_PRODUCT_ENTITY_ID FROM $TABLE_CART where $COLUMN_PRODUCT_ENTITY_ID=?"

        val db = this.writableDatabase
        val cursor =
                db.rawQuery(selectQuery, arrayOf(productEntityID.toString()))
        if (cursor.moveToFirst()) {
            cursor.close()
            close()
            return true
        }
        cursor.close()
        close()
        return false
    }

    /**
     * Reads every cart row into a ProductsDataModel. The query has no ORDER BY, so the order is
     * whatever SQLite returns. If the query throws SQLiteException, for example because the table
     * is missing, the cart table is created and an empty list is returned.
     */
    @Throws(SQLiteConstraintException::class)
    fun getAllCartProducts(): ArrayList<ProductsDataModel> {
        val productsDataModelArrayList = ArrayList<ProductsDataModel>()
        val db = this.writableDatabase

        var c: Cursor? = null
        try {
            c = db.rawQuery("select * from $TABLE_CART", null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_CART_ENTRIES)
            return ArrayList()
        }

        if (c != null && c.moveToFirst()) {
            do {
                // The product id is the only field here not passed through Global.checkNull; every
                // other column goes through it before reaching the model.
                val productId = c.getString(c.getColumnIndex(COLUMN_PRODUCT_ID))
                val productName =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_NAME)))
                val productBrand =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_BRAND)))
                val productQuantity =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_QTY)))
                val productFinalPrice =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_FINAL_PRICE)))
                val productRegularPrice =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_REGULAR_PRICE)))
                val productImage =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_IMAGE)))
                val remainingQty =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_REMAINING_QTY)))
                val productEntityId =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_ENTITY_ID)))
                val productSizeValue =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_SIZE_VALUE)))
                val productColorValue =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_COLOR_VALUE)))
                val productSizeOptionCode =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_SIZE_OPTION_CODE)))
                val productSizeAttributeCode =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_SIZE_ATTRIBUTE_CODE)))
                val productColorOptionCode =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_COLOR_OPTION_CODE)))
                val productColorAttributeCode =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_COLOR_ATTRIBUTE_CODE)))
                val productColorName =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_COLOR_NAME)))
                val productSizeName =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_SIZE_NAME)))
                // Arguments go by position, so they must follow ProductsDataModel's parameter
                // order, which differs from the create statement's column order (entity id second,
                // image before quantity).
                val productsDataModel =
                        ProductsDataModel(productId, productEntityId, productName, productBrand,
                                productImage, productQuantity, productFinalPrice,
                                productRegularPrice, remainingQty, productSizeValue,
                                productColorValue, productSizeOptionCode, productSizeAttributeCode,
                                productColorOptionCode, productColorAttributeCode, productColorName,
                                productSizeName)
                productsDataModelArrayList.add(productsDataModel)
            } while (c.moveToNext())
        }
        c?.close()
        close()
        return productsDataModelArrayList
    }

    /**
     * Returns 0 when the table is missing or empty; a quantity that fails to parse counts as 0.
     */
    @Throws(SQLiteConstraintException::class)
    fun getTotalQtyCount(): Int {
        var qty = 0
        val db = this.writableDatabase
        var mcursor: Cursor? = null
        try {
            mcursor =
                    db.rawQuery("select * from $TABLE_CART",
                            null)
        } catch (e: SQLiteException) {
            // Creating the missing table here means later cart writes find it; the caller still
            // gets 0 for this call.
            db.execSQL(SQL_CREATE_CART_ENTRIES)
            return 0
        }

        try {
            if (mcursor != null) {
                if (mcursor.moveToFirst()) {
                    // The sum only counts once every row has been parsed
                    var total = 0
                    do {
                        val countString =
                                mcursor.getString(mcursor.getColumnIndex(COLUMN_PRODUCT_QTY))
                        // An empty or unparsable quantity adds 0, and the other rows still count.
                        total += Global.stringToInt(countString)
                    } while (mcursor.moveToNext())
                    // e.g. rows with quantities "2", "" and "3" give a total of 5.
                    qty = total
                }
            }
        } catch (e: Exception) {
        }

        if (mcursor != null) mcursor.close()
        close()
        return qty
    }

    /**
     * Adds price × quantity over all cart rows, taking for each row the final price only when both
     * prices are non-empty and the regular price parses larger; otherwise it takes the regular
     * price. A failed query creates the cart table and returns 0.0. An exception thrown inside the
     * loop is caught, and the sum built up to that row is returned.
     */
    @Throws(SQLiteConstraintException::class)
    fun getTotalCartAmount(): Double {
        var amount = 0.0
        val db = this.writableDatabase
        var mcursor: Cursor? = null
        try {
            mcursor =
                    db.rawQuery("select * from $TABLE_CART",
                            null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_CART_ENTRIES)
            return 0.0
        }

        try {
            // Both variables are declared once outside the loop, but every branch sets both before
            // they are multiplied, so no value carries over from one row to the next.
            var price = 0.0
            var quantity = 0.0
            if (mcursor != null) {

                if (mcursor.moveToFirst()) {
                    do {
//check if final price is there
                        if (!mcursor.getString(mcursor.getColumnIndex(COLUMN_PRODUCT_REGULAR_PRICE)).isNullOrEmpty() &&
                                !mcursor.getString(mcursor.getColumnIndex(COLUMN_PRODUCT_FINAL_PRICE)).isNullOrEmpty()) {
                            // Examples: regular "300" and final "300" is not larger, so 300 is
                            // used; regular "400" with final "" goes to the outer else and uses
                            // 400; regular "" with final "250" also goes to the outer else, so
                            // that row adds 0.
                            if (Global.stringToDouble(mcursor.getString(mcursor.getColumnIndex(COLUMN_PRODUCT_REGULAR_PRICE))) > Global.stringToDouble(mcursor.getString(
                                            mcursor.getColumnIndex(COLUMN_PRODUCT_FINAL_PRICE)))) {
                                price = Global.stringToDouble(mcursor.getString(
                                        mcursor.getColumnIndex(COLUMN_PRODUCT_FINAL_PRICE)))

                                quantity = Global.stringToDouble(mcursor.getString(
                                        mcursor.getColumnIndex(COLUMN_PRODUCT_QTY)))
                            } else {
                                price = Global.stringToDouble(mcursor.getString(
                                        mcursor.getColumnIndex(COLUMN_PRODUCT_REGULAR_PRICE)))
                                quantity = Global.stringToDouble(mcursor.getString(
                                        mcursor.getColumnIndex(COLUMN_PRODUCT_QTY)))
                            }
                        } else {
                            price = Global.stringToDouble(mcursor.getString(
                                    mcursor.getColumnIndex(COLUMN_PRODUCT_REGULAR_PRICE)))
                            quantity = Global.stringToDouble(mcursor.getString(
                                    mcursor.getColumnIndex(COLUMN_PRODUCT_QTY)))
                        }

                        // An empty or unparsable price or quantity counts as 0, so every other
                        // row is still summed. Example: a row with regular 500, final 400 and
                        // quantity 2 adds 400 × 2 = 800.
                        amount += price * quantity
                    } while (mcursor.moveToNext())
                }
            }
        } catch (e: Exception) {
        }

        if (mcursor != null) mcursor.close()
        close()
        return amount
    }

    /**
     * Returns the entity id of every cart row in cursor order, duplicates included. A failed query
     * creates the cart table and returns an empty list.
     */
    @Throws(SQLiteConstraintException::class)
    fun getAllCartEntityIDs(): ArrayList<String> {
        val entityIDs = ArrayList<String>()
        val db = this.writableDatabase
        var c: Cursor? = null
        try {
            c = db.rawQuery("select * from $TABLE_CART", null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_CART_ENTRIES)
            return ArrayList()
        }

        if (c != null && c.moveToFirst()) {
            do {

                entityIDs.add(
                        c.getString(c.getColumnIndex(COLUMN_PRODUCT_ENTITY_ID)))
            } while (c.moveToNext())
        }
        c?.close()
        close()
        return entityIDs
    }

    /**
     * Returns the product_id column of every cart row, in cursor order and with duplicates
     * included.
     */
    @Throws(SQLiteConstraintException::class)
    fun getAllCartParentIDs(): ArrayList<String> {
        val parentIDs = ArrayList<String>()
        val db = this.writableDatabase
        var c: Cursor? = null
        try {
            c = db.rawQuery("select * from $TABLE_CART", null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_CART_ENTRIES)
            return ArrayList()
        }

        // c is non-null here, because the catch block has already returned whenever rawQuery
        // threw.
        if (c!!.moveToFirst()) {
            do {

                parentIDs.add(
                        c.getString(c.getColumnIndex(COLUMN_PRODUCT_ID)))
            } while (c.moveToNext())
        }
        c.close()
        close()
        return parentIDs
    }

    /**
     * Returns each row's raw quantity text, so a product added with a null quantity shows up as
     * "".
     */
    @Throws(SQLiteConstraintException::class)
    fun getAllCartProductQty(): ArrayList<String> {
        val quantities = ArrayList<String>()
        val db = this.writableDatabase
        var c: Cursor? = null
        try {
            c = db.rawQuery("select * from $TABLE_CART", null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_CART_ENTRIES)
            return ArrayList()
        }

        if (c != null && c.moveToFirst()) {
            do {
                quantities.add(
                        c.getString(c.getColumnIndex(COLUMN_PRODUCT_QTY)))
            } while (c.moveToNext())
        }
        c?.close()
        close()
        return quantities
    }

    /**
     * Reads every wish-list row. Each WishListDataModel is built from the row's product id,
     * wish-list id and wish-list item id, with fixed values ("", null, 0) for the other
     * constructor arguments. A failed query creates the wish-list table and returns an empty list.
     */
    @Throws(SQLiteConstraintException::class)
    fun getAllWishListProducts(): ArrayList<WishListDataModel> {
        val wishListDataModelArrayList = ArrayList<WishListDataModel>()
        val db = this.writableDatabase

        var c: Cursor? = null
        try {
            c = db.rawQuery("select * from $TABLE_WISHLIST", null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_WISHLIST_ENTRIES)
            return ArrayList()
        }

        // As in getAllCartParentIDs, c cannot be null here because the catch block returns.
        if (c!!.moveToFirst()) {
            do {
                val productId = c.getString(c.getColumnIndex(COLUMN_PRODUCT_ID))
                val productWishListID = c.getString(c.getColumnIndex(COLUMN_PRODUCT_WISHLIST_ID))
                val productWishListItemID = c.getString(c.getColumnIndex(COLUMN_PRODUCT_WISHLIST_ITEMID))
                val productName = Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_NAME)))
                val productBrand =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_BRAND)))
                val productFinalPrice =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_FINAL_PRICE)))
                val productRegularPrice =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_REGULAR_PRICE)))
                val productImage =
                        Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_IMAGE)))
                val productType = Global.checkNull(c.getString(c.getColumnIndex(COLUMN_PRODUCT_TYPE)))

                val wishListDataModel =
                        WishListDataModel("", "", null, productId, 0, "",
                                productWishListID, productWishListItemID)
                wishListDataModelArrayList.add(wishListDataModel)
            } while (c.moveToNext())
        }
        c.close()
        close()
        return wishListDataModelArrayList
    }

    /**
     * Copies the ids directly and the nested product's fields with "" when the product or a field
     * is null; the quantity column is not set on insert. Duplicates are not checked, and the
     * method returns true whenever it returns.
     */
    @Throws(SQLiteConstraintException::class)
    fun addProductToWishList(wishListDataModel: WishListDataModel): Boolean {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_PRODUCT_WISHLIST_ID, wishListDataModel.wishlist_id)
            put(COLUMN_PRODUCT_ID, wishListDataModel.product_id)
            put(COLUMN_PRODUCT_WISHLIST_ITEMID, wishListDataModel.wishlist_item_id)
            put(COLUMN_PRODUCT_NAME, wishListDataModel.product?.name ?: "")
            put(COLUMN_PRODUCT_BRAND, wishListDataModel.product?.brand ?: "")
            put(COLUMN_PRODUCT_REGULAR_PRICE, wishListDataModel.product?.price ?: "")
            put(COLUMN_PRODUCT_FINAL_PRICE, wishListDataModel.product?.final_price ?: "")
            put(COLUMN_PRODUCT_IMAGE, wishListDataModel.product?.image ?: "")
            put(COLUMN_PRODUCT_TYPE, wishListDataModel.product?.type ?: "")
        }

        db.insert(TABLE_WISHLIST, null, values)
        db.close()
        close()
        return true
    }

    /**
     * Removes every wish-list row with this wish-list item id and returns true whether or not any
     * row matched.
     */
    @Throws(SQLiteConstraintException::class)
    fun deleteProductFromWishList(wishListItemId: String): Boolean {
        val db = this.writableDatabase
        db.delete(TABLE_WISHLIST, "$COLUMN_PRODUCT_WISHLIST_ITEMID = ?", arrayOf(wishListItemId))
        db.close()
        close()
        return true
    }

    /**
     * Counts wish-list rows by loading them all and reading the cursor's count.
     */
    fun getTotalWishlistProductCount(): Int {
        val countQuery = "SELECT  * FROM $TABLE_WISHLIST"
        val db = this.readableDatabase
        val cursor =
                db.rawQuery(countQuery, null)
        val count = cursor.count
        cursor.close()
        close()
        return count
    }

    /**
     * Sets the quantity column, which only this method writes, on rows matching the wish-list item
     * id; a null id is searched as the text "null".
     */
    @Throws(SQLiteConstraintException::class)
    fun updateProductsInWishList(strQty: String?, productID: String?, productWishListItemID: String?) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_PRODUCT_QTY, strQty)
        }
        db.update(TABLE_WISHLIST, values,
                "$COLUMN_PRODUCT_WISHLIST_ITEMID = ?", arrayOf(productWishListItemID.toString()))
        db.close() // Closing database connection
        close()
    }

    /**
     * True when at least one wish-list row holds the item id; the product id plays no part in the
     * match.
     */
    @Throws(SQLiteConstraintException::class)
    fun isProductPresentInWishList(productID: String?, productWishListItemID: String?): Boolean {
        val selectQuery =
                "SELECT $COLUMN_PRODUCT_WISHLIST_ITEMID FROM $TABLE_WISHLIST where $COLUMN_PRODUCT_WISHLIST_ITEMID=?"

        val db = this.writableDatabase
        val cursor =
                db.rawQuery(selectQuery, arrayOf(productWishListItemID.toString()))
        if (cursor.moveToFirst()) {
            cursor.close()
            close()
            return true
        }
        cursor.close()
        close()
        return false
    }


    /**
     * Empties the named table but keeps its schema. tableName is put into the SQL text as it is,
     * not bound, so callers pass a table name such as "table_cart" or "table_wishlist".
     */
    fun deleteTable(tableName: String) {
        val db = this.writableDatabase
        db.execSQL("delete from $tableName")
        close() // Close the database connection after operations are done
    }

    companion object {
        // If you change the database schema, you must increment the database version.
        private const val DATABASE_VERSION = 2
        private const val DATABASE_NAME = "Miniso.db"

        private const val TABLE_CART = "table_cart"
        private const val TABLE_WISHLIST = "table_wishlist"
        private const val COLUMN_ID = "_id"
        private const val COLUMN_PRODUCT_ID = "product_id"
        private const val COLUMN_PRODUCT_ENTITY_ID = "product_entity_id"
        private const val COLUMN_PRODUCT_NAME = "product_name"
        private const val COLUMN_PRODUCT_BRAND = "product_brand"
        private const val COLUMN_PRODUCT_REGULAR_PRICE = "product_regular_price"
        private const val COLUMN_PRODUCT_IMAGE = "product_image"
        private const val COLUMN_PRODUCT_QTY = "product_quantity"
        private const val COLUMN_PRODUCT_FINAL_PRICE = "product_final_price"
        private const val COLUMN_PRODUCT_SIZE_VALUE = "size_value"
        private const val COLUMN_PRODUCT_COLOR_VALUE = "color_value"
        private const val COLUMN_PRODUCT_SIZE_OPTION_CODE = "size_option_code"
        private const val COLUMN_PRODUCT_SIZE_ATTRIBUTE_CODE = "size_attribute_code"
        private const val COLUMN_PRODUCT_COLOR_OPTION_CODE = "color_option_code"
        private const val COLUMN_PRODUCT_COLOR_ATTRIBUTE_CODE = "color_attribute_code"
        private const val COLUMN_PRODUCT_REMAINING_QTY = "product_remaining_qty"
        private const val COLUMN_PRODUCT_COLOR_NAME = "color_name"
        private const val COLUMN_PRODUCT_SIZE_NAME = "size_name"
        private const val COLUMN_PRODUCT_WISHLIST_ID = "wishlist_id"
        private const val COLUMN_PRODUCT_WISHLIST_ITEMID = "wishlist_item_id"
        private const val COLUMN_PRODUCT_TYPE = "type"


        /**
         * Every column, prices and quantities included, is TEXT, so numeric values are stored as
         * strings and parsed on read through the Global helpers.
         */
        private const val SQL_CREATE_CART_ENTRIES = "CREATE TABLE " + TABLE_CART + " (" +
                COLUMN_ID + " TEXT PRIMARY KEY," + COLUMN_PRODUCT_ID + " TEXT," + COLUMN_PRODUCT_ENTITY_ID + " TEXT," +
                COLUMN_PRODUCT_NAME + " TEXT," + COLUMN_PRODUCT_BRAND + " TEXT," +
                COLUMN_PRODUCT_REGULAR_PRICE + " TEXT," + COLUMN_PRODUCT_IMAGE + " TEXT," +
                COLUMN_PRODUCT_QTY + " TEXT," + COLUMN_PRODUCT_FINAL_PRICE + " TEXT," +
                COLUMN_PRODUCT_REMAINING_QTY + " TEXT," + COLUMN_PRODUCT_SIZE_VALUE + " TEXT," +
                COLUMN_PRODUCT_COLOR_VALUE + " TEXT," + COLUMN_PRODUCT_SIZE_OPTION_CODE + " TEXT," +
                COLUMN_PRODUCT_SIZE_ATTRIBUTE_CODE + " TEXT," + COLUMN_PRODUCT_COLOR_OPTION_CODE + " TEXT," +
                COLUMN_PRODUCT_COLOR_ATTRIBUTE_CODE + " TEXT," + COLUMN_PRODUCT_COLOR_NAME + " TEXT," +
                COLUMN_PRODUCT_SIZE_NAME + " TEXT" +  ")"

        /**
         * The wish-list table has its own quantity column, which addProductToWishList leaves empty
         * and updateProductsInWishList sets.
         */
        private const val SQL_CREATE_WISHLIST_ENTRIES = "CREATE TABLE " + TABLE_WISHLIST + " (" +
                COLUMN_ID + " TEXT PRIMARY KEY," + COLUMN_PRODUCT_WISHLIST_ID + " TEXT," +
                COLUMN_PRODUCT_ID + " TEXT," + COLUMN_PRODUCT_WISHLIST_ITEMID + " TEXT," +
                COLUMN_PRODUCT_NAME + " TEXT," + COLUMN_PRODUCT_BRAND + " TEXT," +
                COLUMN_PRODUCT_REGULAR_PRICE + " TEXT," + COLUMN_PRODUCT_FINAL_PRICE + " TEXT," +
                COLUMN_PRODUCT_IMAGE + " TEXT," + COLUMN_PRODUCT_TYPE + " TEXT," + COLUMN_PRODUCT_QTY + " TEXT" + ")"

        /**
         * IF EXISTS lets onUpgrade run even when a table was never created.
         */
        private const val SQL_DELETE_CART_ENTRIES = "DROP TABLE IF EXISTS $TABLE_CART"
        private const val SQL_DELETE_WISHLIST_ENTRIES = "DROP TABLE IF EXISTS $TABLE_WISHLIST"
    }
}
