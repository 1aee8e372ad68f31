/*
 * Empty marker interface for repository constants.
 */
package com.sydalia.api.dataloader.infra.datarepository;

public interface DataRepositoryConst {
}
