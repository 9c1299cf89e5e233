package net.fenmenia.startask.permissions.model

// result is the numeric code of the outcome
internal enum class PermissionCheckResult(val result: Int) {
    /**
     * Failure is 3 here but 2 in PermissionRequestResult, so codes from the two enums are not
     * interchangeable.
     */
    Success(0), ShouldShowRationale(1), Failure(3)
}
