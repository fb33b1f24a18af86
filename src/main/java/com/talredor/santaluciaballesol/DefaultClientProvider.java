/*
 * Implementation of ApiClient.ClientProvider that declares no members of its own.
 */
package com.talredor.santaluciaballesol;

final class DefaultClientProvider implements ApiClient.ClientProvider {
}
