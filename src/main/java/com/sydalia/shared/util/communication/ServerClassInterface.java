package com.sydalia.shared.util.communication;

/**
 * server class must implement this interface in order to be automaticly called
 * from a class to well formated moudle function
 * 
 */
public interface ServerClassInterface
{
    /**
     * call from communication server to module function.
     * 
     * @param con
     *        connection data object - allow to manipulate structure argument
     *        and response or to just get plain input/output streams
     * @throws Exception
     *         if there is exception then it is reported as an internal error.
     *         this will happen if there is exception in Logic.
     * 
     */
    public void serverClassFunction(ServerClassDataInterface con) throws Exception;
}
