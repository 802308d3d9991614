/*
 * A list of LoyalityResponseModelItem entries that adds nothing to ArrayList's own behaviour.
 */
package com.melrolix.miniso.account.model

import java.util.ArrayList

class LoyalityResponseModel : ArrayList<LoyalityResponseModelItem>()
