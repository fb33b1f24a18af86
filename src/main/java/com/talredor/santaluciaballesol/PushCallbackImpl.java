package com.talredor.santaluciaballesol;

/**
 * Implements ApiClient.ClientProvider and declares no members of its own.
 */
final class PushCallbackImpl implements ApiClient.ClientProvider {
}
