package com.lansalio.fluenz.manager;
