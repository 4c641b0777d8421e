/*
 * Stand-in for the AppChina account SDK (a sign-in service this project cannot carry): only the
 * members the project calls. See README.md, "Stand-ins".
 */
package com.appchina.model;

/** An error the SDK reports outside the login itself. */
public class ErrorMsg
{
}
