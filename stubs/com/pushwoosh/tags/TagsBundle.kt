// Stand-in for the Pushwoosh SDK's TagsBundle: the attributes of an in-app event.
package com.pushwoosh.tags

class TagsBundle private constructor(internal val tags: Map<String, String?>) {

    class Builder {
        private val tags = LinkedHashMap<String, String?>()

        fun putString(key: String, value: String?): Builder {
            tags[key] = value
            return this
        }

        fun build(): TagsBundle = TagsBundle(LinkedHashMap(tags))
    }
}
