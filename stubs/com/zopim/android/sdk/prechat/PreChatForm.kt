// Stand-in for the Zopim chat SDK's PreChatForm: which visitor fields the chat asks for before it
// starts. The app marks every field NOT_REQUIRED, so the stand-in chat starts without asking.
package com.zopim.android.sdk.prechat

class PreChatForm private constructor(internal val fields: Map<String, Field>) {

    enum class Field { NOT_REQUIRED }

    class Builder {
        private val fields = LinkedHashMap<String, Field>()

        fun name(field: Field): Builder = put("name", field)
        fun email(field: Field): Builder = put("email", field)
        fun phoneNumber(field: Field): Builder = put("phoneNumber", field)
        fun department(field: Field): Builder = put("department", field)
        fun message(field: Field): Builder = put("message", field)

        private fun put(name: String, field: Field): Builder {
            fields[name] = field
            return this
        }

        fun build(): PreChatForm = PreChatForm(LinkedHashMap(fields))
    }
}
