// Shared by the passes that keep signed values (velocity, divergence, pressure) in RGBA textures
// with 8 bits a channel: each value in [-RANGE, RANGE] is spread over two channels (16 bits), so a
// texel holds two values. The textures are sampled with nearest filtering, which keeps the pairs whole.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

const float RANGE = 512.0;

vec2 encodeValue(float value)
{
	float n = clamp(value / (2.0 * RANGE) + 0.5, 0.0, 1.0) * 255.0;
	return vec2(floor(n) / 255.0, fract(n));
}

float decodeValue(vec2 pair)
{
	return ((pair.x * 255.0 + pair.y) / 255.0 - 0.5) * 2.0 * RANGE;
}

vec4 encodeVector(vec2 value)
{
	return vec4(encodeValue(value.x), encodeValue(value.y));
}

vec2 decodeVector(vec4 texel)
{
	return vec2(decodeValue(texel.rg), decodeValue(texel.ba));
}
