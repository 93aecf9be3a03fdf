package info.obvobex.formslib.signatureView

/**
 * Told when a stroke of the signature starts and ends.
 */
interface SignatureCallbacks {
    fun onSignatureStarted()
    fun onSignatureFinished()
}
