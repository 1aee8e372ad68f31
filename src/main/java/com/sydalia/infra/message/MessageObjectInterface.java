/*
 * Marker type for every object JaxbContext marshals or unmarshals, requiring Java serializability.
 */
package com.sydalia.infra.message;

import java.io.Serializable;

public interface MessageObjectInterface extends Serializable  {
}
