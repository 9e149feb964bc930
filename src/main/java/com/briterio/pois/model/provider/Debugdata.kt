package com.briterio.pois.model.provider

/** Sample points of interest as JSON, used for debugging. */
@JvmField val debugData: String =
"""
[
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -1,
        "category_id": 17,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21327129625244,
                "lng": 4.392202413526547
            }
        ],
        "body": null,
        "name": "November Five",
        "tags": [],
        "ar_marker": {
            "always_visible": true,
            "distance": 200,
            "mapobject": {
                "center_coordinate": {
                    "lat": 51.21327129625244,
                    "lng": 4.392202413526547
                },
                "prefab": "ar-logo-selrania-1",
                "transform": {
                    "pos": {
                        "x": 0,
                        "y": 2.5,
                        "z": 0
                    },
                    "rot": {
                        "x": 0,
                        "y": 192.773,
                        "z": 0
                    },
                    "scale": {
                        "x": 1,
                        "y": 1,
                        "z": 1
                    }
                }
            }
        }
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -2,
        "category_id": 4,
        "is_partner": true,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21317889209673,
                "lng": 4.3911214177219335
            }
        ],
        "body": null,
        "name": "Proximus",
        "tags": [],
        "ar_marker": {
            "always_visible": true,
            "distance": 500,
            "mapobject": {
                "center_coordinate": {
                    "lat": 51.21317889209673,
                    "lng": 4.3911214177219335
                },
                "prefab": "ar-logo-proximus-1",
                "transform": {
                    "pos": {
                        "x": 0,
                        "y": 0,
                        "z": 0
                    },
                    "rot": {
                        "x": 0,
                        "y": 0,
                        "z": 0
                    },
                    "scale": {
                        "x": 1,
                        "y": 1,
                        "z": 1
                    }
                }
            }
        }
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -3,
        "category_id": 30,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21255282091204,
                "lng": 4.393206238746643
            }
        ],
        "body": null,
        "name": "Okay",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -4,
        "category_id": 1,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21317786013958,
                "lng": 4.394177198410034
            }
        ],
        "body": null,
        "name": "Dansing Chocola",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -5,
        "category_id": 2,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21346013313872,
                "lng": 4.392900466918945
            }
        ],
        "body": null,
        "name": "Café De Vismijn",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -6,
        "category_id": 2,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21270740129563,
                "lng": 4.392873644828796
            }
        ],
        "body": null,
        "name": "Het Wijnhuis",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -7,
        "category_id": 28,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.212539379115036,
                "lng": 4.39228892326355
            }
        ],
        "body": null,
        "name": "KBC",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -8,
        "category_id": 2,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.2113262407774,
                "lng": 4.390861988067627
            }
        ],
        "body": null,
        "name": "Nick's Café",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -9,
        "category_id": 1,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.211084281385766,
                "lng": 4.392600059509277
            }
        ],
        "body": null,
        "name": "Kommilfoo",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -10,
        "category_id": 1,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21209249484181,
                "lng": 4.394252300262451
            }
        ],
        "body": null,
        "name": "De Wasbar",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -11,
        "category_id": 3,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21328875330989,
                "lng": 4.393147230148315
            }
        ],
        "body": null,
        "name": "L.A. Gym",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -12,
        "category_id": 11,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.214532082692976,
                "lng": 4.3915486335754395
            }
        ],
        "body": null,
        "name": "Parking De Kaaien",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -13,
        "category_id": 11,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21131951970034,
                "lng": 4.3915969133377075
            }
        ],
        "body": null,
        "name": "Parking Zuiderdokken",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -14,
        "category_id": 3,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.208567156198114,
                "lng": 4.387568235397339
            }
        ],
        "body": null,
        "name": "The Brick",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -15,
        "category_id": 1,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21028110151293,
                "lng": 4.389504790306091
            }
        ],
        "body": null,
        "name": "Chipz",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -16,
        "category_id": 1,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21463289171205,
                "lng": 4.398307800292969
            }
        ],
        "body": null,
        "name": "Paul's Boutique",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -17,
        "category_id": 1,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.214511920862684,
                "lng": 4.398211240768433
            }
        ],
        "body": null,
        "name": "Bavet",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -18,
        "category_id": 15,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21313847302322,
                "lng": 4.392776244373977
            }
        ],
        "body": null,
        "name": "Charging Station",
        "tags": [],
        "ar_marker": {
            "always_visible": true,
            "distance": 100,
            "mapobject": {
                "center_coordinate": {
                    "lat": 51.21313847302322,
                    "lng": 4.392776244373977
                },
                "prefab": "ar-prop-lightning",
                "transform": {
                    "pos": {
                        "x": 0,
                        "y": 0,
                        "z": 0
                    },
                    "rot": {
                        "x": 0,
                        "y": 0,
                        "z": 0
                    },
                    "scale": {
                        "x": 1,
                        "y": 1,
                        "z": 1
                    }
                }
            }
        }
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -19,
        "category_id": 28,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21292582921382,
                "lng": 4.393015801906586
            }
        ],
        "body": null,
        "name": "Belfius",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -20,
        "category_id": 30,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21308040834521,
                "lng": 4.394185245037079
            }
        ],
        "body": null,
        "name": "Lingerie Store",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -21,
        "category_id": 15,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21383817462328,
                "lng": 4.391655921936035
            }
        ],
        "body": null,
        "name": "Charging Station",
        "tags": [],
        "ar_marker": {
            "always_visible": true,
            "distance": 100,
            "mapobject": {
                "center_coordinate": {
                    "lat": 51.21383817462328,
                    "lng": 4.391655921936035
                },
                "prefab": "ar-prop-lightning",
                "transform": {
                    "pos": {
                        "x": 0,
                        "y": 0,
                        "z": 0
                    },
                    "rot": {
                        "x": 0,
                        "y": 0,
                        "z": 0
                    },
                    "scale": {
                        "x": 1,
                        "y": 1,
                        "z": 1
                    }
                }
            }
        }
    },
    {
        "priority": 100,
        "near": "Bellem City",
        "published": true,
        "id": -22,
        "category_id": 1,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.088557089248575,
                "lng": 3.490980863571167
            }
        ],
        "body": null,
        "name": "Bell Amuse",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "Bellem City",
        "published": true,
        "id": -23,
        "category_id": 1,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.08840883144823,
                "lng": 3.490476608276367
            }
        ],
        "body": null,
        "name": "Jules Bar",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "Bellem City",
        "published": true,
        "id": -24,
        "category_id": 39,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.0908198914216,
                "lng": 3.4893906269836634
            }
        ],
        "body": "This cosy little place",
        "name": "Riverside Terrace",
        "tags": [],
        "ar_marker": {
            "always_visible": true,
            "distance": 50,
            "mapobject": {
                "center_coordinate": {
                    "lat": 51.0908198914216,
                    "lng": 3.4893906269836634
                },
                "prefab": "ar-prop-surfboard",
                "transform": {
                    "pos": {
                        "x": 0,
                        "y": -2.2,
                        "z": 0
                    },
                    "rot": {
                        "x": 0,
                        "y": 0,
                        "z": 0
                    },
                    "scale": {
                        "x": 1,
                        "y": 1,
                        "z": 1
                    }
                }
            }
        }
    },
    {
        "priority": 100,
        "near": "Bellem City",
        "published": true,
        "id": -25,
        "category_id": 15,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.08352033310991,
                "lng": 3.488456038541358
            }
        ],
        "body": null,
        "name": "Bellem Station",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "Bellem City",
        "published": true,
        "id": -26,
        "category_id": 3,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.087612636240095,
                "lng": 3.4909854584244613
            }
        ],
        "body": null,
        "name": "Bellem Church",
        "tags": [],
        "ar_marker": {
            "always_visible": true,
            "distance": 1000,
            "mapobject": {
                "center_coordinate": {
                    "lat": 51.087612636240095,
                    "lng": 3.4909854584244613
                },
                "prefab": "ar-prop-lightning",
                "transform": {
                    "pos": {
                        "x": 0,
                        "y": 0,
                        "z": 0
                    },
                    "rot": {
                        "x": 0,
                        "y": 0,
                        "z": 0
                    },
                    "scale": {
                        "x": 1,
                        "y": 1,
                        "z": 1
                    }
                }
            }
        }
    },
    {
        "priority": 100,
        "near": "Bellem City",
        "published": true,
        "id": -27,
        "category_id": 1,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.0963534320517,
                "lng": 3.498201370239258
            }
        ],
        "body": null,
        "name": "Bakkery Johny",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "Bellem City",
        "published": true,
        "id": -28,
        "category_id": 28,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.090930250505394,
                "lng": 3.489483358595635
            }
        ],
        "body": null,
        "name": "Crelan",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "Bellem City",
        "published": true,
        "id": -29,
        "category_id": 1,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.09155583818355,
                "lng": 3.488802909851074
            }
        ],
        "body": null,
        "name": "Den Duyventooren",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "Bellem City",
        "published": true,
        "id": -30,
        "category_id": 3,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.09920345226328,
                "lng": 3.470360040664673
            }
        ],
        "body": null,
        "name": "Baele",
        "tags": [],
        "ar_marker": null
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -2,
        "category_id": 4,
        "is_partner": true,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.094736321192,
                "lng": 3.4953689575195312
            }
        ],
        "body": null,
        "name": "Proximus",
        "tags": [],
        "ar_marker": {
            "always_visible": true,
            "distance": 1000,
            "mapobject": {
                "center_coordinate": {
                    "lat": 51.094736321192,
                    "lng": 3.4953689575195312
                },
                "prefab": "ar-logo-proximus-1",
                "transform": {
                    "pos": {
                        "x": 0,
                        "y": 0,
                        "z": 0
                    },
                    "rot": {
                        "x": 0,
                        "y": 0,
                        "z": 0
                    },
                    "scale": {
                        "x": 1,
                        "y": 1,
                        "z": 1
                    }
                }
            }
        }
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -31,
        "category_id": 3,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.21358538927305,
                "lng": 4.39224341367219
            }
        ],
        "body": "Surfs up",
        "name": "Comviq",
        "tags": [],
        "ar_marker": {
            "always_visible": true,
            "distance": 50,
            "mapobject": {
                "center_coordinate": {
                    "lat": 51.21358538927305,
                    "lng": 4.39224341367219
                },
                "prefab": "ar-prop-surfboard",
                "transform": {
                    "pos": {
                        "x": 0,
                        "y": -2.2,
                        "z": 0
                    },
                    "rot": {
                        "x": 0,
                        "y": 190,
                        "z": 0
                    },
                    "scale": {
                        "x": 1,
                        "y": 1,
                        "z": 1
                    }
                }
            }
        }
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -32,
        "category_id": 3,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.213508100619876,
                "lng": 4.3922165915820415
            }
        ],
        "body": "Cowabunga dude",
        "name": "Comviq",
        "tags": [],
        "ar_marker": {
            "always_visible": true,
            "distance": 50,
            "mapobject": {
                "center_coordinate": {
                    "lat": 51.213508100619876,
                    "lng": 4.3922165915820415
                },
                "prefab": "ar-prop-surfboard-2",
                "transform": {
                    "pos": {
                        "x": 0,
                        "y": -2.2,
                        "z": 0
                    },
                    "rot": {
                        "x": 0,
                        "y": 270,
                        "z": 0
                    },
                    "scale": {
                        "x": 1,
                        "y": 1,
                        "z": 1
                    }
                }
            }
        }
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -33,
        "category_id": 3,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.213492978911695,
                "lng": 4.3924418971392925
            }
        ],
        "body": "Surfkollen",
        "name": "Comviq",
        "tags": [],
        "ar_marker": {
            "always_visible": true,
            "distance": 50,
            "mapobject": {
                "center_coordinate": {
                    "lat": 51.213492978911695,
                    "lng": 4.3924418971392925
                },
                "prefab": "ar-prop-surfkollen-1",
                "transform": {
                    "pos": {
                        "x": 0,
                        "y": -2.2,
                        "z": 0
                    },
                    "rot": {
                        "x": 0,
                        "y": 270,
                        "z": 0
                    },
                    "scale": {
                        "x": 1,
                        "y": 1,
                        "z": 1
                    }
                }
            }
        }
    },
    {
        "priority": 100,
        "near": "November Five",
        "published": true,
        "id": -34,
        "category_id": 3,
        "is_partner": false,
        "modified_at": "2018-05-17T14:25:30+0000",
        "coordinates": [
            {
                "lat": 51.213590429832905,
                "lng": 4.392348019823771
            }
        ],
        "body": "Surfkollen",
        "name": "Comviq",
        "tags": [],
        "ar_marker": {
            "always_visible": true,
            "distance": 50,
            "mapobject": {
                "center_coordinate": {
                    "lat": 51.213590429832905,
                    "lng": 4.392348019823771
                },
                "prefab": "ar-prop-surfkollen-2",
                "transform": {
                    "pos": {
                        "x": 0,
                        "y": 4,
                        "z": 0
                    },
                    "rot": {
                        "x": 0,
                        "y": 40,
                        "z": 0
                    },
                    "scale": {
                        "x": 1,
                        "y": 1,
                        "z": 1
                    }
                }
            }
        }
    }
]
""".trimIndent()
