/*
 * A mutable list of HomeResponseModelItem entries, behaving exactly as an ArrayList.
 */
package com.melrolix.miniso.home.model

class HomeResponseModel : ArrayList<HomeResponseModelItem>()
