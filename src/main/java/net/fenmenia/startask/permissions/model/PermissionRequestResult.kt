package net.fenmenia.startask.permissions.model

// result is the numeric code of the outcome
internal enum class PermissionRequestResult(val result: Int) {
    /**
     * -1 marks a result for another request code, kept apart from the real outcomes.
     */
    Success(0), ShouldShowRationale(1), Failure(2), IgnoredRequestCode(-1)
}
