/*
 * Callback through which an implementer receives an InputStream to consume.
 */
package com.elretia.commonlibrary.utils.net;

import java.io.InputStream;

public interface OperationInputStream {
    public void operationInput(InputStream inputStream);
}
