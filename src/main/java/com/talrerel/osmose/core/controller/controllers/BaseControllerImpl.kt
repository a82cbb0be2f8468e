package com.talrerel.osmose.core.controller.controllers

/**
 * Parent of the core controllers that [com.talrerel.osmose.core.app.wiring.Controller] creates once
 * per application.
 */
abstract class BaseControllerImpl
