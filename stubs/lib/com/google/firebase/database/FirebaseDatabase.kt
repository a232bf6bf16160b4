// Stand-in for Firebase Realtime Database (not served by this registry): an in-memory tree per
// FirebaseApp, shared by the whole process; nothing is synced to a server.
package com.google.firebase.database

import com.google.firebase.FirebaseApp

class FirebaseDatabase private constructor() {

    // Inner nodes are maps of child name to node; any other value is a leaf, kept as it was set.
    private val root = LinkedHashMap<String, Any?>()

    /** The root of the tree. */
    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    @Synchronized
    internal fun read(path: List<String>): Any? {
        var node: Any? = root
        for (name in path) node = (node as? Map<*, *>)?.get(name) ?: return null
        // Leaves come back as they were written, so an Int stays an Int, unlike Firebase, which
        // gives whole numbers back as Long and others as Double.
        return copy(node)
    }

    /** Writes [value] at [path]; null (or an empty map) removes the node. */
    @Synchronized
    internal fun write(path: List<String>, value: Any?) {
        val stored = copy(value)
        if (path.isEmpty()) {
            root.clear()
            // A leaf written at the root is dropped here and the tree is left empty, unlike
            // Firebase, which keeps a leaf value at the root.
            @Suppress("UNCHECKED_CAST")
            (stored as? Map<String, Any?>)?.let { root.putAll(it) }
            return
        }
        val parents = ArrayList<MutableMap<String, Any?>>()
        var node: MutableMap<String, Any?> = root
        for (name in path.dropLast(1)) {
            parents.add(node)
            @Suppress("UNCHECKED_CAST")
            node = (node[name] as? MutableMap<String, Any?>)
                ?: LinkedHashMap<String, Any?>().also { node[name] = it }
        }
        if (stored == null) node.remove(path.last()) else node[path.last()] = stored
        // A node without children does not exist: drop emptied parents.
        for (i in parents.indices.reversed()) {
            if (node.isNotEmpty()) break
            parents[i].remove(path[i])
            node = parents[i]
        }
    }

    // Maps are copied in and out, so later writes touch neither a caller's map nor a snapshot.
    private fun copy(value: Any?): Any? =
        if (value is Map<*, *>) {
            val node = LinkedHashMap<String, Any?>()
            for ((k, v) in value) copy(v)?.let { node[k.toString()] = it }
            node.ifEmpty { null }
        } else value

    companion object {
        private var app: FirebaseApp? = null
        private var instance: FirebaseDatabase? = null

        /** One database for the default FirebaseApp (that very app: FirebaseApps of one name are equal). */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseDatabase {
            val current = FirebaseApp.getInstance()
            if (current !== app) {
                app = current
                instance = FirebaseDatabase()
            }
            return instance!!
        }
    }
}
