/*
 * A list of SubscribeNewsLetterResponseModelItem entries that adds nothing to ArrayList's own
 * behaviour.
 */
package com.melrolix.miniso.account.model

import java.util.ArrayList

class SubscribeNewsLetterResponseModel : ArrayList<SubscribeNewsLetterResponseModelItem>()
