/*
 * Declares an empty final class with no members or behavior.
 */
package com.sydalia.infra.dialogs;

public final class DialogInit
{
}
