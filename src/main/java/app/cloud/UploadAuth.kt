package app.cloud

abstract class UploadAuth {
    /**
     * Only KeyAuth and TokenAuth add a header; other subclasses leave the map unchanged. An
     * existing header of the same name is replaced.
     */
    fun addAuthHeaders(headers: LinkedHashMap<String, String>) {
        when (this) {
            is KeyAuth -> headers["x-qlab-key"] = key.keyId
            is TokenAuth -> headers["authorization"] = "Bearer $token"
        }
    }
}
