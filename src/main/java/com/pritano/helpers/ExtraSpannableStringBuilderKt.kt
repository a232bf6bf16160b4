package com.pritano.helpers
