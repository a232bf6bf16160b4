package com.pritano.adapters.base
