[
  {
    "name": "Fun Puzzle Games",
    "link": "https://example.com/puzzle-games"
  },
  {
    "name": "Fun Drawing Games",
    "link": "https://example.com/drawing-games"
  }
]
