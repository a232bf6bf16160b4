package com.pritano.views
