// Stand-in for the Zopim chat SDK's VisitorInfo: the visitor's details shown with the chat.
package com.zopim.android.sdk.model

class VisitorInfo private constructor(
    internal val name: String,
    internal val email: String,
    internal val phoneNumber: String
) {

    class Builder {
        private var name = ""
        private var email = ""
        private var phoneNumber = ""

        fun name(name: String?): Builder {
            this.name = name ?: ""
            return this
        }

        fun email(email: String?): Builder {
            this.email = email ?: ""
            return this
        }

        fun phoneNumber(phoneNumber: String?): Builder {
            this.phoneNumber = phoneNumber ?: ""
            return this
        }

        fun build(): VisitorInfo = VisitorInfo(name, email, phoneNumber)
    }
}
