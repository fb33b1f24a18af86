/*
 * Class with no fields, methods or state.
 */
package com.talredor.santaluciaballesol;

class EmptyHolder {
}
